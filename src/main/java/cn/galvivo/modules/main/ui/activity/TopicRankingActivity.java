/*
 * Shows a ranking list of topics that loads 20 entries at a time. initData fetches the first 20
 * entries on an AsyncTask, and bindRankingInfo replaces the list on the main thread. Either
 * refresh container repeats that load. When scrolling stops with the last item visible, loadMore
 * asks for the next 20 from the current item count and appends them. The loading flag and the
 * loadGeneration counter are shared by both paths: loading stops page requests from overlapping,
 * and each bind bumps loadGeneration so that a page requested before a reload is thrown away. The
 * app bar offset fades the expanded header into the collapsed title, and the header buttons open
 * the help and share routes that arrive with the first page.
 */
package cn.galvivo.modules.main.ui.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.TopicRankingInfo;
import cn.galvivo.bean.eventbus.CommentEvent;
import cn.galvivo.consts.PromoteHandler;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.ui.adapter.TopicRankingAdapter;
import cn.galvivo.net.ServerApi;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.DensityUtils;
import cn.galvivo.utilcode.util.StatusBarUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.andview.refreshview.XRefreshView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import analytics2.StatUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * ARouter registers the screen under this path, so other screens can open it by path instead of by
 * class.
 */
@Route(path = "/main/TopicRankingActivity")
public class TopicRankingActivity extends BaseActivity implements View.OnClickListener {

    public String dm_scene_id;
    public String dm_trace_id;

    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public TopicRankingAdapter adapter;

    public LinearLayoutManager layoutManager;
    public BlankView blankView;
    public RelativeLayout emptyLayout;

    /**
     * Set to true only by the scroll listener just before loadMore starts, and set back to false
     * when that page completes or when bindRankingInfo runs.
     */
    public boolean loading;

    /**
     * Every bindRankingInfo call increments this, and loadMore compares it with the value it
     * captured at the start. For example, a page is requested at generation 2, the user pulls to
     * refresh, and the bind moves it to 3, so the late page is dropped.
     */
    private int loadGeneration;

    /**
     * Jump targets copied from the last bound response. They stay null until a non-null response
     * arrives, and onClick passes them to UnifyJumpHandler as they are.
     */
    public JSONObject helpRoute;
    public JSONObject shareRoute;

    /**
     * Runs on the main thread with initData's result. The spinner, emptyLayout, the generation
     * bump and the loading reset all happen before any null check, so even a failed fetch stops
     * the spinner and invalidates pending pages.
     */
    public final void bindRankingInfo(TopicRankingInfo topicRankingInfo) {
        emptyLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        loadGeneration++;
        loading = false;

        if (adapter==null) {
            return;
        }
        // A null response leaves the previous list and routes in place.
        if (topicRankingInfo==null) {
            return;
        }

        // The routes are overwritten even when the response has no contents list.
        this.shareRoute = topicRankingInfo.share_route;
        this.helpRoute = topicRankingInfo.help_route;

        // A missing list returns here, so the list is not replaced and the blank view below is
        // never shown on this path.
        if (topicRankingInfo.contents == null) {
            return;
        }

        // Replaces the whole list rather than appending, so a refresh discards the pages loaded
        // earlier.
        adapter.setTopicList(topicRankingInfo.contents);

        // After a replacement the list is scrolled back to the top, but only when the new list has
        // entries.
        if (ValidationUtils.isNotEmpty(topicRankingInfo.contents)) {
            recyclerView.scrollToPosition(0);
        }

        // An empty but non-null list shows the blank view with the configured promotion text.
        if (ValidationUtils.isEmpty(topicRankingInfo.contents)) {
            blankView.setVisibility(View.VISIBLE);
            blankView.setInfo(PromoteHandler.getInstance().getPromote(PromoteHandler.PROMOTE_KEY.quan_data_none));

        } else {
            blankView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558822);

        // Paired with unregister in onDestroy. Removing either side leaves the activity registered
        // with EventBus or unbalanced.
        EventBus.getDefault().register(this);


        // initView must run first, because the refresh callbacks and bindRankingInfo use the
        // adapter, the refresh layout and the blank view that it assigns.
        initView();
        initData();

        // Logs an analytics event each time the screen is created.
        StatUtil.onEvent(53108009);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.refreshCurrentItem();
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }


    /**
     * Ties the header fade to how far the app bar has collapsed. The same three views are looked
     * up again here, so this depends on initView's layout being set.
     */
    public final void setupAppBarListener() {
        final RelativeLayout rlIconWrap = (RelativeLayout) findViewById(R.id.rlIconWrap);
        final RelativeLayout rlAlphaTitle = (RelativeLayout) findViewById(R.id.rlAlphaTitle);
        final LinearLayout llTabGroup = (LinearLayout) findViewById(R.id.llTabGroup);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // params offset 偏移量
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {

                // params用于调整偏移量与alpha的关系，
                // 数字越小滑动时alphatitle显示的速度越快
                float alphaParams = 400;

                // The offset is 0 when expanded and negative while collapsing. At offset -200 the
                // alpha is 0.5, so the title and the header icons are both half visible. From
                // offset -400 onward the alpha is clamped to 1.
                float alpha = (-offset) * 1f / alphaParams;
                if (alpha > 1) {
                    alpha = 1;
                }
                if (alpha<0) {
                    alpha = 0;
                }
                // The dark status bar icons switch on only above 0.9, that is, past offset -360
                // (at -361 the alpha is 0.9025). At -360 they are still off.
                if(alpha > 0.9f){
                    StatusBarUtil.setStatusBarLightMode(TopicRankingActivity.this, true);
                }else{
                    StatusBarUtil.setStatusBarLightMode(TopicRankingActivity.this, false);
                }

                // 上面的标题
                rlAlphaTitle.setAlpha(alpha);
                // toolbar的下的去图标
                rlIconWrap.setAlpha(1-alpha);
                // tab栏目
                llTabGroup.setAlpha(1-alpha);
            }
        });
    }

    /**
     * Called only on API 23 and above. The collapsed height is the status bar height plus 44dp,
     * and the tab row and the title are pushed down by the status bar height, so none of them
     * slide under the status bar.
     */
    public final void applyStatusBarPadding() {
        final CollapsingToolbarLayout mToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing);
        final LinearLayout llTabGroup = (LinearLayout) findViewById(R.id.llTabGroup);
        final RelativeLayout rlAlphaTitle = (RelativeLayout) findViewById(R.id.rlAlphaTitle);

        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(TopicRankingActivity.this, 2131100648));
        StatusBarUtil.setStatusBarLightMode(this, true);


        final int statusBarHeight = StatusBarUtil.getStatusBarHeight();
        mToolbarLayout.setMinimumHeight (statusBarHeight+DensityUtils.dp2px(44));

        ViewGroup.LayoutParams tabLayoutParams = llTabGroup.getLayoutParams();
        ViewGroup.MarginLayoutParams tabMagrinLayoutParams;
        // If the view's params carry no margins, new MarginLayoutParams are built from them, which
        // keeps the width and height so that the top margin can be set.
        if (tabLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            tabMagrinLayoutParams = (ViewGroup.MarginLayoutParams)tabLayoutParams;
        } else {
            tabMagrinLayoutParams = new ViewGroup.MarginLayoutParams(tabLayoutParams);
        }
        tabMagrinLayoutParams.topMargin = statusBarHeight;
        llTabGroup.setLayoutParams(tabMagrinLayoutParams);

        ViewGroup.LayoutParams rlAlphaTitleParams = rlAlphaTitle.getLayoutParams();
        ViewGroup.MarginLayoutParams rlAlphaTitleMagrinLayoutParams;
        if (rlAlphaTitleParams instanceof ViewGroup.MarginLayoutParams) {
            rlAlphaTitleMagrinLayoutParams = (ViewGroup.MarginLayoutParams)rlAlphaTitleParams;
        } else {
            rlAlphaTitleMagrinLayoutParams = new ViewGroup.MarginLayoutParams(rlAlphaTitleParams);
        }
        rlAlphaTitleMagrinLayoutParams.topMargin = statusBarHeight;
        rlAlphaTitle.setLayoutParams(rlAlphaTitleMagrinLayoutParams);

    }

    /**
     * Always requests offset 0 with a page size of 20 and hands the result to bindRankingInfo
     * whether it succeeded or not. It does not check loading, so it may overlap a running
     * loadMore, and loadGeneration resolves that.
     */
    public final void initData() {

        new AsyncTask<String, Integer, Integer>(){

            public TopicRankingInfo topicRankingInfo;

            @Override
            public Integer doInBackground(String... params) {
                // Runs off the main thread. A null result is left for bindRankingInfo to handle.
                topicRankingInfo = ServerApi.getTopicRanking(0, 20);
                return 1;
            }

            @Override
            public void onPostExecute(Integer result) {
                bindRankingInfo(topicRankingInfo);
            }
        }.execute();

    }

    public final void initView() {
        emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);

        // The blank view has its own pull-to-refresh, so the user can reload while the empty state
        // is showing.
        blankView = (BlankView) findViewById(R.id.ptrViewLayout);
        blankView.setPullRefreshEnable(true);
        blankView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });



        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (adapter == null || adapter.getTopicList()==null) {
                    return;
                }

                // Prevents a second page request while one is still running. The flag is cleared
                // when a load finishes.
                if (loading) {
                    return;
                }

                // 停止滑动且最后一项可见时加载下一页
                if(RecyclerView.SCROLL_STATE_IDLE == newState){
                    // Any layout manager other than a LinearLayoutManager gives -1 here.
                    int lm = recyclerView.getLayoutManager() instanceof LinearLayoutManager ? ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition():-1;
                    // A page is requested only when the last adapter position is visible. With 20
                    // items, the last visible position 19 equals 20 - 1, so loadMore(20) runs.
                    if ((recyclerView.getLayoutManager().getItemCount()-1)==lm){
                        loading = true;
                        // The adapter's item count is used as the server offset for the next page.
                        loadMore(adapter.getItemCount());
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });


        adapter = new TopicRankingAdapter(this);
        layoutManager = new MyLinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);


        // Each action has two buttons, one in the expanded header and one in the collapsed title.
        // onClick treats both buttons of a pair the same way.
        findViewById(R.id.imgIconBack).setOnClickListener(this);
        findViewById(R.id.imgAlphaBack).setOnClickListener(this);

        findViewById(R.id.imgChallenge).setOnClickListener(this);
        findViewById(R.id.imgIconChallenge).setOnClickListener(this);

        findViewById(R.id.tvShare).setOnClickListener(this);
        findViewById(R.id.tvAlphaShare).setOnClickListener(this);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyStatusBarPadding();
        }

        setupAppBarListener();
    }

    /**
     * Fetches 20 entries starting at offset on an AsyncTask and appends them on the main thread.
     * Only the scroll listener calls it, after setting loading to true.
     */
    public void loadMore(final int offset) {

        // Captured on the main thread when the request starts, so that onPostExecute can tell
        // whether a reload happened in the meantime.
        final int generation = loadGeneration;
        new AsyncTask<String, Integer, Integer>(){

            public TopicRankingInfo topicRankingInfo;

            @Override
            public Integer doInBackground(String... params) {
                topicRankingInfo = ServerApi.getTopicRanking(offset, 20);
                return 1;
            }

            @Override
            public void onPostExecute(Integer result) {
                // A page requested before the list was reloaded is dropped.
                if (generation != loadGeneration) {
                    return;
                }
                // An empty or failed page clears loading so a later scroll can try again.
                if (topicRankingInfo==null || ValidationUtils.isEmpty(topicRankingInfo.contents)) {
                    loading = false;
                    ToastUtils2.showShortToast(TopicRankingActivity.this, "已经没有更多数据啦~");
                    return;
                }
                if (result==1 && ValidationUtils.isNotEmpty(topicRankingInfo.contents)) {
                    // Appends to the current list, so later pages keep the order the server
                    // returns.
                    adapter.addTopics(topicRankingInfo.contents);
                }
                loading = false;
            }
        }.execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CommentEvent event) {

    }

    /**
     * The back buttons go through onBackPressed. The help buttons open helpRoute. The share
     * buttons open shareRoute only when AppUtil.afterWechatFirstLogin allows it, but the share
     * analytics event is logged either way. Every click, including unmatched ids, is reported to
     * Sensors Data at the end.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgIconBack:
            case R.id.imgAlphaBack:
                this.onBackPressed();
                break;
            case R.id.imgIconChallenge:
            case R.id.imgChallenge:
                UnifyJumpHandler.INS.jump(this, helpRoute, false);
                StatUtil.onEvent(53108010);
                break;
            case R.id.tvShare:
            case R.id.tvAlphaShare:
                if (AppUtil.afterWechatFirstLogin(activity, "share")) {
                    UnifyJumpHandler.INS.jump(this, shareRoute, false);
                }
                StatUtil.onEvent(53108011);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


}
