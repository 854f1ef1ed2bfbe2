/*
 * Builds a group directory screen with a collapsible header, a banner, a horizontal row of
 * shortcut buttons and one tab per group category. onCreate finds and wires the views, then calls
 * loadData, which fetches the group list asynchronously. On a response that has data, loadData
 * stores it in groupList and calls refreshUI, which builds the category fragments and fills the
 * banner and button row. dispatchTouchEvent turns short vertical swipes into expanding or
 * collapsing the app bar. It skips this while the tab strip is being dragged (moving, set through
 * onMove/onUp) or the pager is mid-swipe (pageScrolling). Scrolling the button row moves the
 * sliceView indicator, and the submit button asks the server whether the user may create a group.
 */
package cn.galvivo.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;

import api.ApiClient;

import app.util2.ImageLoader;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.group.model.bean.GroupCreateResponse;
import cn.galvivo.modules.group.view.LineSliceView;
import cn.galvivo.modules.main.model.bean.GroupListResponse;
import cn.galvivo.modules.group.fragment.GroupList2Fragment;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.adapter.CommonFragmentStatePagerAdapter;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.v4.V4TopPagerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ScreenUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.appbar.AppBarLayout;
import cn.galvivo.R;
import com.stx.xhb.androidx.XBanner;

import java.util.ArrayList;
import java.util.List;

import navigation.PushJumpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own listener for clicks, app bar offset changes, tab-strip touches, page
 * changes and button-row item clicks, so all of that state lives in the fields below.
 */
public class GroupListActivity extends BaseActivity
        implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener,
        V4TopPagerView.OnTouchListener,
        ViewPager.OnPageChangeListener, OnItemClickListener {

    public V4TopPagerView<String> topPager;
    public ViewPager viewPager;
    public AppBarLayout appBarLayout;
    public XBanner banner;
    public ImageView backIcon;
    public ImageView closeButton;
    public TextView submitButton;
    public ButtonAdapter buttonAdapter;
    public RecyclerView recyclerView;
    /**
     * Running sum of the horizontal dx reported by the button list, used as the indicator's
     * offset; only onScrolled changes it.
     */
    public int scrollDistance = 0;
    /**
     * Read once when the activity is constructed and used as the scale for the indicator offset.
     */
    public int screenWidth = ScreenUtils.getScreenWidth();
    public LinearLayoutManager layoutManager;
    public LineSliceView sliceView;
    /**
     * Y of the last ACTION_DOWN, compared with the ACTION_UP Y to find the swipe direction.
     */
    public float touchStartY;
    /**
     * Tracks the app bar state as last set by dispatchTouchEvent, starting expanded;
     * onOffsetChanged does not update it.
     */
    public boolean expanded = true;
    public int touchSlop = AppUtil.dp2px(5.0F);
    public boolean moving;
    public boolean pageScrolling;
    public GroupListResponse groupList;

    /**
     * Starts the screen through PushJumpHandler, passing isFinish through, and records an
     * analytics event.
     */
    public static void showActivity(Context context, boolean isFinish) {
        Intent intent = new Intent(context, GroupListActivity.class);
        PushJumpHandler.startActivity(context, intent, isFinish);
        StatUtil.onEvent(53702001);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only DOWN and UP are inspected; every event still reaches super at the end, so children
        // receive normal touch handling as well.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A drag on the tab strip or a pager swipe is not treated as a header gesture.
                if (!moving && !pageScrolling) {
                    float deltaY = ev.getY() - touchStartY;
                    // Example: down at y=400 and up at y=380 gives deltaY -20; if touchSlop is
                    // 15px this passes, and an expanded bar collapses. A downward swipe expands it
                    // only when it is collapsed.
                    if (Math.abs(deltaY) > touchSlop) {
                        if (deltaY > 0 && !expanded) {
                            appBarLayout.setExpanded(true, true);
                            expanded = true;
                        } else if (deltaY < 0 && expanded) {
                            appBarLayout.setExpanded(false, true);
                            expanded = false;
                        }
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The request is enqueued, so the result arrives in the callback. A null body or null data
     * leaves groupList unchanged, and a failure is ignored, so the screen stays unfilled.
     */
    public final void loadData() {
        ApiClient.getInstance().getApiService().getGroupList(null, 0).enqueue(new Callback<BaseResponse<GroupListResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<GroupListResponse>> call,
                                   Response<BaseResponse<GroupListResponse>> response) {
                if (response.body() != null && response.body().data != null) {
                    groupList = response.body().data;
                    refreshUI();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<GroupListResponse>> call, Throwable ex) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_index);
        findViewById(R.id.title_search_im).setOnClickListener(this);
        sliceView = findViewById(R.id.slice_view);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        banner = findViewById(R.id.banner);
        // Binds each banner page by loading logo_url with a default artwork placeholder. When the
        // URL is non-empty, it records an impression event with the position and, if present, the
        // route.
        banner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                GroupListResponse.BannerData bannerData = (GroupListResponse.BannerData) model;
                String url = bannerData.logo_url;
                ImageLoader.loadImage(GroupListActivity.this, url, R.drawable.v7_default_artwork, (ImageView) view);
                if (ValidationUtils.isStringNotEmpty(bannerData.logo_url)) {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("position", String.valueOf(position));
                        if (groupList != null && ValidationUtils.isCollectionNotEmpty(groupList.banners)) {
                            // Indexes groupList.banners by the banner position, which lines up
                            // because refreshUI gives the banner that same list.
                            GroupListResponse.BannerData realBanner = groupList.banners.get(position);
                            if (realBanner.route != null) {
                                params.put("route", new JSONObject(realBanner.route));
                            }
                        }
                        StatUtil.onEvent(53702005, params);
                    } catch (Exception ex) {
                        // Any failure while building the event parameters, including converting
                        // the route, is logged and the event is skipped; the image is already
                        // requested.
                        LogUtil.e(ex);
                    }
                }
            }
        });
        // Clicks act only on banners that have a route; the analytics event and the jump share one
        // try block, so a route that fails to convert also cancels the jump.
        banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                if (groupList != null && ValidationUtils.isCollectionNotEmpty(groupList.banners)) {
                    GroupListResponse.BannerData realBanner = groupList.banners.get(position);
                    if (realBanner.route != null) {
                        try {
                            JSONObject params = new JSONObject();
                            params.put("position", String.valueOf(position));
                            params.put("route", new JSONObject(realBanner.route));
                            StatUtil.onEvent(53702006, params);
                            UnifyJumpHandler.INS.jump(GroupListActivity.this, realBanner.route, false);
                        } catch (Exception ex) {
                            LogUtil.e(ex);
                        }
                    }
                }
            }
        });
        buttonAdapter = new ButtonAdapter(R.layout.group_index_button_item);
        // Horizontal so the shortcut buttons form one scrollable row.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView = findViewById(R.id.d_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(buttonAdapter);
        buttonAdapter.setOnItemClickListener(this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollDistance += dx;
                // itemCount is a float so 4 / itemCount is not integer division. Example: 8
                // buttons, screenWidth 1080 and scrollDistance 270 give update(0.5, 270*4/1080/8 =
                // 0.125).
                float itemCount = buttonAdapter.getItemCount();
                sliceView.update(4 / itemCount, scrollDistance * 4f / screenWidth * 1f / itemCount);
            }
        });
        appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(this);
        backIcon = findViewById(R.id.back);
        backIcon.setOnClickListener(this);
        topPager = findViewById(R.id.v4_top_pager_view);
        topPager.setNormalColor(Color.parseColor("#333333"));
        topPager.setLineWidth(AppUtil.dp2px(16.0F));
        topPager.setTextSize(18);
        topPager.textPadding = AppUtil.dp2px(15.0F);
        topPager.linePadding = AppUtil.dp2px(2.0F);
        // Tab titles are the category strings themselves, so getTitle returns its argument
        // unchanged.
        topPager.setTopPagerListener(new V4TopPagerView.TopPagerListener<String>() {
            @Override
            public String getTitle(String music) {
                return music;
            }
        });
        // The tab strip reports drags through onMove and onUp, which set moving for
        // dispatchTouchEvent.
        topPager.setTopPagerListenerTouch(this);
        viewPager = findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(this);
        // Called last because refreshUI uses viewPager, topPager, banner, buttonAdapter and
        // sliceView, which must already be found.
        loadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_search_im:
                GroupSearchActivity.showActivity(activity, false);
                StatUtil.onEvent(53702003);
                break;
            case R.id.close:
            // Both the close and back icons leave the screen.
            case R.id.back:
                finish();
                StatUtil.onEvent(53702002);
                break;
            case R.id.submit:
                // The create request is sent only after the login check passes, while the
                // analytics event below is recorded for every submit tap.
                if (AppUtil.afterLogin(activity)) {
                    final CustomProgressDialog progressDialog = AppUtil.showProgressDialog(activity, "正在提交申请...");
                    ApiClient.getInstance().getApiService().getGroupCreateApply().enqueue(new Callback<BaseResponse<GroupCreateResponse>>() {
                        @Override
                        public void onResponse(Call<BaseResponse<GroupCreateResponse>> call, Response<BaseResponse<GroupCreateResponse>> response) {
                            // The dialog is dismissed first in both callbacks, so it does not stay
                            // on screen whatever the outcome.
                            AppUtil.safeDismiss(progressDialog);
                            if (response.body() != null) {
                                BaseResponse<GroupCreateResponse> baseResponse = response.body();
                                if (baseResponse.data != null) {
                                    // When create_flag is true, the pre-create page opens with
                                    // info_url. Otherwise desc is toasted if present. With no data
                                    // at all, the server msg is shown instead.
                                    if (baseResponse.data.create_flag) {
                                        GroupPreCreateActivity.showActivity(activity, baseResponse.data.info_url, false);
                                    } else if (baseResponse.data.desc != null) {
                                        ToastUtils2.showShort(activity, baseResponse.data.desc);
                                    }
                                } else if (ValidationUtils.isStringNotEmpty(response.body().msg)) {
                                    // 弹错误信息
                                    ToastUtils2.showShort(activity, response.body().msg);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse<GroupCreateResponse>> call, Throwable ex) {
                            AppUtil.safeDismiss(progressDialog);
                        }
                    });
                }
                StatUtil.onEvent(53702004);
                break;
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // The offset grows more negative as the bar collapses. Example: with a total scroll range
        // of 600, an offset of -600 shows the back icon and -300 hides it.
        if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            backIcon.setVisibility(View.VISIBLE);
        } else {
            backIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUp() {
        // The tab-strip drag has ended, so header swipes are honoured again.
        moving = false;
    }

    @Override
    public void onMove() {
        moving = true;
    }

    /**
     * Expects groupList to be set, as loadData does before calling it. With no categories, nothing
     * is rebuilt, including the banner and buttons.
     */
    public final void refreshUI() {
        if (ValidationUtils.isCollectionNotEmpty(groupList.cats)) {
            List fragments = new ArrayList<>();
            List<String> catTitles = new ArrayList<>();
            for (int i = 0; i < groupList.cats.size(); i++) {
                GroupListResponse.GroupCatItem groupCatItem = groupList.cats.get(i);
                catTitles.add(groupCatItem.title);
                // Only the first tab's fragment receives the fetched response; the other fragments
                // get null along with their cat_id.
                fragments.add(GroupList2Fragment.newInstance(groupCatItem.cat_id, i == 0 ? groupList : null));
            }
            // A new adapter replaces any earlier one, so a second refresh rebuilds all tabs.
            CommonFragmentStatePagerAdapter adapter = new CommonFragmentStatePagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(adapter);
            topPager.setObjectList(catTitles);
            topPager.setViewPager(viewPager);
            if (ValidationUtils.isCollectionNotEmpty(groupList.banners)) {
                banner.setVisibility(View.VISIBLE);
                banner.setData(groupList.banners, null);
            } else {
                banner.setVisibility(View.GONE);
            }
            if (groupList.buttons != null) {
                buttonAdapter.setNewData(groupList.buttons);
                int itemCount = buttonAdapter.getItemCount();
                // The row shows four buttons per screen width, so the indicator appears only when
                // there are more. Example: 6 buttons give update(4/6 ≈ 0.667, 0).
                if (itemCount > 4) {
                    sliceView.setVisibility(View.VISIBLE);
                    sliceView.update(4 / (float) itemCount, 0);
                } else {
                    sliceView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // pageScrolling is cleared when the pager goes idle, and it is never set while the header
        // is marked expanded.
        if (state == ViewPager.SCROLL_STATE_IDLE || expanded) {
            pageScrolling = false;
        } else {
            pageScrolling = true;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Uses the adapter's item at the tapped position; buttons without a route do nothing. As
        // with banners, a failed route conversion skips both the event and the jump.
        GroupListResponse.Button button = (GroupListResponse.Button) adapter.getItem(position);
        if (button != null && button.route != null) {
            try {
                JSONObject params = new JSONObject();
                params.put("position", String.valueOf(position));
                params.put("route", new JSONObject(button.route));
                StatUtil.onEvent(53702008, params);
                UnifyJumpHandler.INS.jump(GroupListActivity.this, button.route, false);
            } catch (Exception ex) {
                LogUtil.e(ex);
            }
        }
    }

    public interface LoadMoreListener {
        void loadMoreData();
    }

    /**
     * Inner class so it can use the activity's application context when loading icons.
     */
    public class ButtonAdapter extends BaseQuickAdapter<GroupListResponse.Button, BaseViewHolder> {

        public ButtonAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        public void convert(BaseViewHolder helper, GroupListResponse.Button item) {
            int itemPosition = getItemPosition(item);
            int padding = AppUtil.dp2px(18.0F);
            // Fits four columns and five 18dp gaps into the screen. Example: a 1080px screen with
            // 54px padding gives (1080 - 270) / 4 = 202px per item.
            int width = (ScreenUtils.getScreenWidth() - padding * 5) / 4;
            LinearLayout layout = helper.getView(R.id.btn_wrap);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) layout.getLayoutParams();
            params.width = width;
            params.leftMargin = padding;
            // Only the last item gets the closing gap; the others reset it to 0 because recycled
            // views keep their previous layout params.
            if (itemPosition == getItemCount() - 1) {
                params.rightMargin = padding;
            } else {
                params.rightMargin = 0;
            }
            layout.setLayoutParams(params);
            helper.setText(R.id.title, item.name);
            ImageLoader.loadImage(getApplicationContext(), item.image_url, -1, (ImageView) helper.getView(R.id.icon));
            // An impression event is recorded every time an item is bound, so rebinding while
            // scrolling records it again.
            try {
                JSONObject params1 = new JSONObject();
                params1.put("position", String.valueOf(itemPosition));
                if (item.route != null) {
                    params1.put("route", new JSONObject(item.route));
                }
                StatUtil.onEvent(53702007, params1);
            } catch (JSONException ex) {
                LogUtil.e(ex);
            }
        }
    }
}
