/*
 * Home screen for stories: a vertical list of story rows under a header that holds a banner
 * carousel, a dot indicator and a total-count text. initView builds the header before the list,
 * because initRecyclerView attaches that header to the adapter. loadData requests the first batch,
 * and later batches come from the load-more callback. Only the first response refills the banners,
 * dots and count. Child taps on a row open either the category list or the editor for the row's
 * first video.
 */
package cn.galvivo.modules.story.ui.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.modules.main.ui.fragment.BaseNewFragment;
import cn.galvivo.modules.story.model.bean.Banner;
import cn.galvivo.modules.story.model.bean.Story;
import cn.galvivo.modules.story.model.bean.StoryExplore;
import cn.galvivo.modules.story.ui.activity.CategoryActivity;
import cn.galvivo.modules.story.ui.activity.StoryEditActivity;
import cn.galvivo.modules.story.ui.adapter.ChallengeCategoryAdapter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.stx.xhb.androidx.XBanner;

import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

public class StoryIndexFragment extends BaseNewFragment {
    public static StoryIndexFragment newInstance() {
        return new StoryIndexFragment();
    }

    public RecyclerView recyclerView;
    public ChallengeCategoryAdapter adapter;
    public View headerView;
    public XBanner banner;
    //轮播图及指示器
    public LinearLayout indicatorContainer;
    public TextView totalCountView;
    //指示器参数
    public LinearLayout.LayoutParams dotParams;
    public LinearLayout.LayoutParams selectedDotParams;

    @Override
    public int getLayoutId() {
        return R.layout.layout_base_recycler_view;
    }

    @Override
    public void initView(View containerView) {
        recyclerView = containerView.findViewById(R.id.recycler_view);
        // Order matters: initBanner creates headerView, and initRecyclerView adds it to the
        // adapter.
        initBanner();
        initRecyclerView();
    }

    public final void initBanner() {
        // Inflated against the list's parent only for layout params. It is not attached here
        // because the adapter adds it as a header.
        headerView = LayoutInflater.from(context).inflate(R.layout.layout_story_banner, (ViewGroup) recyclerView.getParent(), false);
        banner = headerView.findViewById(R.id.xb_story);
        totalCountView = headerView.findViewById(R.id.tvBackward);
        indicatorContainer = headerView.findViewById(R.id.indicator_container);
        banner.setmAdapter(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner xBanner, Object model, View view, int position) {
                Banner banner = (Banner) model;
                ImageLoader.loadImageWithCrossFade(context, banner.getLogo_url(), R.drawable.banner_default, (ImageView) view);
                // Each page's click jumps to the route of the banner it shows.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        UnifyJumpHandler.INS.jump(context, banner.getRoute(), false);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        });
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dots in step with the carousel. Dot i corresponds to banner i, in the
                // same list order buildIndicators used.
                highlightIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public final void buildIndicators(List<Banner> data) {
        // Old dots are cleared first, so a refresh with fewer banners leaves no extras. A null or
        // empty list leaves the row empty.
        indicatorContainer.removeAllViews();
        if (ValidationUtils.isCollectionNotEmpty(data)) {
            if (dotParams == null) {
                dotParams = new LinearLayout.LayoutParams(AppUtil.dp2px(4F), AppUtil.dp2px(4F));
                dotParams.leftMargin = AppUtil.dp2px(4F);
            }
            if (selectedDotParams == null) {
                // A selected dot is 8dp by 4dp, twice the width of a normal 4dp square, and both
                // kinds have a 4dp left margin.
                selectedDotParams = new LinearLayout.LayoutParams(AppUtil.dp2px(8F), AppUtil.dp2px(4F));
                selectedDotParams.leftMargin = AppUtil.dp2px(4F);
            }
            for (int i = 0; i < data.size(); i++) {
                View view = new View(context);
                // The first dot starts selected, to match the carousel showing its first page
                // after new data.
                if (i == 0) {
                    view.setBackgroundResource(R.drawable.shape_indicator_banner_selected);
                    view.setLayoutParams(selectedDotParams);
                } else {
                    view.setBackgroundResource(R.drawable.shape_indicator_banner_normal);
                    view.setLayoutParams(dotParams);
                }
                indicatorContainer.addView(view);
            }
        }
    }

    public final void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new ChallengeCategoryAdapter(new ArrayList<Story>());
        recyclerView.setAdapter(adapter);
        // headerView must already exist here, since initBanner creates it.
        adapter.addHeaderView(headerView);
        //item点击监听
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Story data = StoryIndexFragment.this.adapter.getItem(position);
                if (data == null) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.tvTitle:
                    case R.id.tvBackward:
                        //进入列表
                        Intent intent = new Intent(context, CategoryActivity.class);
                        intent.putExtra("story", data); //携带对象
                        context.startActivity(intent);
                        break;
                    case R.id.tvDescription:
                        //进入编辑
                        if (data.getVideo_times() == null || data.getVideo_times().size() == 0) {
                            // A story with no videos has nothing to open in the editor, so the tap
                            // is ignored.
                            return;
                        }
                        JSONObject prop = new JSONObject();
                        try {
                            prop.put("place", "home");
                            StatUtil.onEvent(181, prop);
                        } catch (JSONException e) {
                            // A JSON error only skips the analytics event; the editor still opens.
                            LogUtil.e(e);
                        }
                        // The editor opens on the story's first video.
                        StoryEditActivity.showActivity(context, data.getVideo_times().get(0), false);
                        break;
                }
            }
        });
        // Load-more fires when three items remain below the visible ones. It stays off while the
        // loaded rows do not fill the screen.
        adapter.getLoadMoreModule().setPreLoadNumber(3);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        // Each later request passes the number of stories already held, not counting the header.
        // For example, with 6 rows loaded, the next call is loadPage(6).
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //请求下一页
                loadPage(adapter.getData().size());
            }
        });
    }

    @Override
    public void loadData() {
        // Page 0 also refreshes the banner header.
        loadPage(0);
    }

    /**
     * 加载故事列表，page 为 0 时同时刷新轮播图
     */
    public final void loadPage(final int page) {
        // Each request sends the page value and a fixed 6. Under Retrofit's Android default,
        // callbacks run on the main thread, so views are updated directly.
        ApiClient.getInstance().getApiService().getStoryExplore(page, 6).enqueue(new Callback<BaseResponse<StoryExplore>>() {

            @Override
            public void onFailure(Call<BaseResponse<StoryExplore>> call, Throwable t) {
                // A network failure puts the load-more footer into its failed state.
                adapter.getLoadMoreModule().loadMoreFail();
            }

            @Override
            public void onResponse(Call<BaseResponse<StoryExplore>> apiCall, Response<BaseResponse<StoryExplore>> ret) {
                // Only a non-null body with state 200 counts as success. Anything else falls to
                // the failure branch.
                if (ret.body() != null && ret.body().state == 200) {
                    StoryExplore data = ret.body().data;
                    if (page == 0) {
                        // Only the first page replaces the banners, so further batches never reset
                        // the carousel.
                        banner.setData(data.getBanners(), null);
                        buildIndicators(data.getBanners());
                        totalCountView.setText(data.getTotal_count_desc());
                    }
                    List<Story> items = data.getStory_list();
                    // An empty list calls loadMoreEnd, which stops further onLoadMore calls.
                    if (items.size() == 0) {
                        //没有数据，就不需要继续下一页加载
                        adapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        // Rows are appended to those already shown; nothing here clears the list
                        // first.
                        adapter.getLoadMoreModule().loadMoreComplete();
                        adapter.addData(items);
                    }
                } else {
                    adapter.getLoadMoreModule().loadMoreFail();
                    // The server message is shown as a short toast only when it is non-empty.
                    if (ret.body() != null && ValidationUtils.isStringNotEmpty(ret.body().msg)) {
                        ToastUtils2.showShortToast(context, ret.body().msg);
                    }
                }
            }
        });
    }

    public final void highlightIndicator(int position) {
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            View v = indicatorContainer.getChildAt(i);
            // Every dot is reset on each call. For example, with 3 dots and position 1, dots 0 and
            // 2 get the normal 4dp params and background, and dot 1 gets the 8dp selected ones.
            LinearLayout.LayoutParams params = dotParams;
            if (i == position) {
                params = selectedDotParams;
                v.setBackgroundResource(R.drawable.shape_indicator_banner_selected);
            } else {
                v.setBackgroundResource(R.drawable.shape_indicator_banner_normal);
            }
            v.setLayoutParams(params);
        }
    }
}
