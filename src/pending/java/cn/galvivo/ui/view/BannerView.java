/*
 * Shows a horizontally swiping banner carousel with a row of dot indicators, its height scaled
 * from the screen width. setBannerList swaps in a new list, rebuilds one dot per banner, then
 * tells the pager adapter to redraw. The adapter reports a huge page count and maps each page to a
 * banner by modulo, so swiping wraps around. It also listens for page changes and lights the dot
 * whose tag matches the current banner. Tapping a page reads the Banner stored in its tag and, by
 * its target type, either opens a screen directly or first fetches a post bar in the background.
 */
package cn.galvivo.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galvivo.AppResources;
import cn.galvivo.handler.PostApi;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.model.Banner;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ui.activity.DiscoverVideoResult;
import cn.galvivo.ui.activity.VideoCategoryListActivity;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.activity.slide.MaterialInfoActivity;
import cn.galvivo.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends LinearLayout {
    private List<Banner> banners;
    /**
     * Gap in dp on each side of every indicator dot, converted to pixels for each dot.
     */
    private int indicatorMargin = 4;
    private LinearLayout indicatorLayout;
    private ViewPager viewPager;
    private BannerPagerAdapter pagerAdapter;
    private int designWidth;
    private int designHeight;
    private Context context;

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // Indexes 0 and 1 below follow the order of the styleable array; if an attribute is
        // missing, the fallback is 720 by 300.
        TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.styleable.BannerView, defStyle, 0);
        designWidth = ta.getInteger(0, 720);
        designHeight = ta.getInteger(1, 300);
        ta.recycle();

        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the inflated children.
        View view = LayoutInflater.from(context).inflate(2130969250, this, true);
        viewPager = (ViewPager) view.findViewById(2131691679);
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        int w = context.getResources().getDisplayMetrics().widthPixels;
        // Keeps the design aspect ratio at full screen width, multiplying before dividing so
        // integer division loses less: a 1080 px screen with the defaults gives 1080 * 300 / 720 =
        // 450 px.
        layoutParams.height = w * designHeight / designWidth;
        viewPager.setLayoutParams(layoutParams);
        banners = new ArrayList<>();
        pagerAdapter = new BannerPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The adapter doubles as the page listener so onPageSelected can move the highlighted dot.
        viewPager.addOnPageChangeListener(pagerAdapter);

        indicatorLayout = (LinearLayout) view.findViewById(2131691680);
    }

    public void setBannerList(List<Banner> banners) {
        // The list is held by reference as given.
        this.banners = banners;
        // Dots are rebuilt before the adapter is notified, since onPageSelected looks them up by
        // tag and expects one per banner.
        updateIndicators();
        pagerAdapter.notifyDataSetChanged();
    }

    private void updateIndicators() {
        indicatorLayout.removeAllViews();
        for (int i = 0; i < banners.size(); i++) {
            ImageView his = new ImageView(context);
            // This Integer tag is how onPageSelected finds the dot again through findViewWithTag.
            his.setTag(i);
            // The first dot starts selected because the pager begins at page 0, which maps to
            // banner 0.
            if (i == 0)
                his.setImageResource(2130838616);
            else
                his.setImageResource(2130838615);
            LinearLayout.LayoutParams his_LayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            his_LayoutParams.leftMargin = AppUtil.dp2px(indicatorMargin);
            his_LayoutParams.rightMargin = AppUtil.dp2px(indicatorMargin);
            his.setLayoutParams(his_LayoutParams);
            indicatorLayout.addView(his);

        }
    }

    public class BannerPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        // effectively endless paging; positions wrap around the banner list
        @Override
        public int getCount() {
            // With at least one banner the pager reports Integer.MAX_VALUE pages; a null or empty
            // list gives zero pages, so instantiateItem is never asked to take a modulo by zero.
            return banners != null && banners.size() > 0 ? Integer.MAX_VALUE : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = (ImageView) LayoutInflater.from(context).inflate(2130968835, null);
            // Wraps the virtual page onto the list: page 7 with 3 banners shows banner 1.
            int realPosition = position % banners.size();
            Banner banner = banners.get(realPosition);
            ImageLoader2.load(view, banner.getLogoPath(), banner.getLogoEtag(), null, false);
            // The click listener reads the banner back from this tag rather than from the
            // enclosing variable.
            view.setTag(banner);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Banner banner = (Banner) v.getTag();
                    // Held as final so the background lookup below can capture it.
                    final Integer targetId = banner.getTargetId();
                    switch (banner.getTargetType()) {
                        case "post":
                            {
                                // The dialog is dismissed once the lookup finishes, whatever its
                                // result.
                                final Dialog progressDialog = AppUtil.showProgressDialog((Activity) context, context.getString(2131231146));
                                new AsyncTask<String, Void, PostBar>() {
                                    @Override
                                    protected PostBar doInBackground(String... params) {
                                        // Runs off the main thread; its result is handed to
                                        // onPostExecute on the main thread.
                                        return loadPostBar(params);
                                    }

                                    @Override
                                    protected void onPostExecute(PostBar postBar) {
                                        onPostBarLoaded(postBar);
                                    }

                                    protected PostBar loadPostBar(String... params) {
                                        return PostApi.getPostBar(targetId);
                                    }

                                    private void onPostBarLoaded(PostBar postBar) {
                                        AppUtil.safeDismiss(progressDialog);
                                        // A null post bar opens nothing; otherwise the post screen
                                        // opens with type 0.
                                        if (null != postBar) {
                                            int type = 0;
                                            ActivityDispatchManager.INS.startPostActivity(context, postBar, type);
                                        }
                                    }
                                }.execute();

                            }
                            break;
                        case "video_subject": {
                            // This case and the next two each pass the banner's target id, but
                            // under a different extra key for each target screen.
                            Intent intent = new Intent(context, DiscoverVideoResult.class);
                            intent.putExtra("catId", targetId);
                            context.startActivity(intent);
                            break;
                        }
                        case "video_category": {
                            Intent intent = new Intent(context, VideoCategoryListActivity.class);
                            intent.putExtra("category_id", targetId);
                            context.startActivity(intent);
                            break;
                        }
                        case "scene_subject": {
                            Intent intent = new Intent(context, MaterialInfoActivity.class);
                            intent.putExtra("item_id", targetId);
                            context.startActivity(intent);
                            break;
                        }
                        case "event":
                            break;
                        case "video":
                            break;
                    }
                }
            });

            // The page is added to the container before it is returned, because isViewFromObject
            // matches the returned object against this very view.
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are removed and dropped, never reused; instantiateItem inflates a new
            // ImageView each time.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so a new banner list replaces the pages already shown.
            return POSITION_NONE;
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Same modulo mapping as instantiateItem: page 10 with 4 banners selects dot 2.
            int realPosition = i % banners.size();
            for (int j = 0; j < banners.size(); j++) {
                // The tags were set as Integer, and findViewWithTag compares with equals, so the
                // autoboxed j matches.
                ImageView view = (ImageView) indicatorLayout.findViewWithTag(j);
                if (j == realPosition)
                    view.setImageResource(2130838616);
                else
                    view.setImageResource(2130838615);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

    }
}
