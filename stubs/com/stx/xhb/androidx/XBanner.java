// Stand-in for XBanner (com.stx.xhb.androidx.XBanner, xiaohaibin's banner view; not in the
// registries here): a ViewPager of one ImageView (or one view of the layout setData names) a model that the app's XBannerAdapter fills, that
// turns to the next banner by itself every 5 s (XBanner's default) while shown, and tells the
// app's OnItemClickListener which banner was tapped. Only the members the app calls.
package com.stx.xhb.androidx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class XBanner extends FrameLayout {

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    private static final long AUTO_PLAY_TIME = 5000;

    private final ViewPager pager;
    private final List<Object> models = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (models.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % models.size(), true);
            }
            handler.postDelayed(this, AUTO_PLAY_TIME);
        }
    };
    private XBannerAdapter adapter;
    private int layoutResId;
    private OnItemClickListener itemClickListener;

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadImage(XBannerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setmAdapter(XBannerAdapter adapter) {
        this.adapter = adapter;
    }

    /** Where the page indicator sits; no indicator is drawn here. */
    public void setPointPosition(int position) {
    }

    /** Whether the page indicator shows; no indicator is drawn here. */
    public void setPointsIsVisible(boolean visible) {
    }

    public void startAutoPlay() {
        handler.removeCallbacks(autoPlay);
        handler.postDelayed(autoPlay, AUTO_PLAY_TIME);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(autoPlay);
    }

    /** Each banner shows in a view of this layout. */
    public void setData(int layoutResId, List<?> data, List<String> tips) {
        this.layoutResId = layoutResId;
        setData(data, tips);
    }

    /** The pager the banners turn in (the live room's pendants read its current page). */
    public ViewPager getViewPager() {
        return pager;
    }

    /** How many banners there are (no page copies are made here, so the pages' count). */
    public int getRealCount() {
        return models.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Told when another banner comes to the front (the story list's dots follow it). */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    /** The tips (one text a banner) are not shown. */
    public void setData(List<?> data, List<String> tips) {
        models.clear();
        if (data != null) {
            models.addAll(data);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return models.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                final View view;
                if (layoutResId != 0) {
                    view = android.view.LayoutInflater.from(getContext()).inflate(layoutResId, container, false);
                } else {
                    view = new ImageView(getContext());
                    ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                final Object model = models.get(position);
                if (adapter != null) {
                    adapter.loadBanner(XBanner.this, model, view, position);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(XBanner.this, model, view, position);
                        }
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        handler.removeCallbacks(autoPlay);
        if (isAttachedToWindow()) {
            handler.postDelayed(autoPlay, AUTO_PLAY_TIME);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacks(autoPlay);
        handler.postDelayed(autoPlay, AUTO_PLAY_TIME);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }
}
