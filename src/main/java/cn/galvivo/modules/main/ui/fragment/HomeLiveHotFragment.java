/*
 * Shows live rooms in a two-column staggered grid with a banner header, and uses the scroll
 * direction to show or hide a floating tip view and a followed-living strip. The adapter created
 * in onCreateView is the pull-refresh listener of both the list container and the blank view, and
 * loads started from code go through refreshListIfIdle to the container's autoRefresh. userVisible
 * and lastRefreshTime are shared by setUserVisibleHint, refreshIfStale and loadData to decide when
 * a reload is due. Between onStart and onStop a main-thread handler reports banner exposure every
 * 500 ms.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.DigestBanner;
import cn.galvivo.bean.StationHot;
import cn.galvivo.consts.Settings;
import cn.galvivo.modules.main.model.bean.event.RefreshHomeLiveTabEvent;
import cn.galvivo.modules.main.ui.views.FollowedLivingView;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.DigestLiveBannerViewV536;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.ui.view.v4.listener.XBaseViewListener;
import cn.galvivo.util.AppUtil;
import analytics2.StatUtil;
import cn.galvivo.util.MyPreference;
import app.util2.StringUtil;
import state.FragmentState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-直播-热门
 */

public class HomeLiveHotFragment extends BaseFragment implements FollowedLivingView.FollowedLivingCallback, View.OnClickListener {
    /**
     * Pull-to-refresh container; its RecyclerView holds the grid with bannerView added as a
     * header.
     */
    XBaseView refreshContainer;
    BlankView blankView;
    FollowedLivingView followedLivingView;
    TextView tipView;
    private RelativeLayout hintLayout;
    private Button closeButton;
    /**
     * Set by onStop and cleared by onResume once the tip has been put back on the strip.
     */
    private boolean wasStopped;
    /**
     * Copied from setUserVisibleHint and forced true by refreshIfStale; loadData does nothing
     * while it is false, and the scroll listener shows or clears tips only while it is true.
     */
    private boolean userVisible;
    /**
     * Time of the last stale reload, of the last settled scroll, or of leaving the tab;
     * refreshIfStale reloads once more than 60 s separate it from now.
     */
    private long lastRefreshTime = System.currentTimeMillis();

    /**
     * onCreate reads these three arguments back under the keys id, name and refresh, so the
     * fragment must be built through this method.
     */
    public static HomeLiveHotFragment newInstance(String categoryId, String categoryName, boolean shouldRefresh) {
        Bundle bundle = new Bundle();
        bundle.putString("id", categoryId);
        bundle.putString("name", categoryName);
        bundle.putBoolean("refresh", shouldRefresh);
        HomeLiveHotFragment fragment = new HomeLiveHotFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    String categoryId;
    String categoryName;
    boolean shouldRefresh;
    DigestLiveBannerViewV536 bannerView;
    int pageSize = 20;
    StationHot stationHot;

    cn.galvivo.modules.main.ui.adapter.LiveListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        categoryId = arguments.getString("id");
        shouldRefresh = arguments.getBoolean("refresh");
        categoryName = arguments.getString("name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_live_hot, container, false);
        // Registered here and unregistered in onDestroyView, so RefreshHomeLiveTabEvent arrives
        // only while the view exists.
        EventBus.getDefault().register(this);
        hintLayout = (RelativeLayout) view.findViewById(R.id.hint_layout);
        closeButton = (Button) view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        blankView = (BlankView) view.findViewById(R.id.blankView);
        blankView.setPullRefreshEnable(true);
        refreshContainer = (XBaseView) view.findViewById(R.id.refreshContainer);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);//列数
        refreshContainer.getRecyclerView().setLayoutManager(manager);
        // Pulls the list 3 dp outward on each side; with the decoration below, each cell gets a 3
        // dp gap on its left and bottom.
        refreshContainer.getRecyclerView().setPadding(-AppUtil.dp2px(3), 0, -AppUtil.dp2px(3), 0);
        refreshContainer.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = AppUtil.dp2px(3);
                outRect.left = AppUtil.dp2px(3);
            }
        });
        // The adapter gets the container and adapterListener, and is then registered on both
        // refreshContainer and blankView, so a pull on either view reaches the same adapter.
        adapter = new cn.galvivo.modules.main.ui.adapter.LiveListAdapter(getActivity(), refreshContainer, adapterListener, "直播", "rec");
        refreshContainer.setUnifyListener(adapter);
        blankView.setXRefreshViewListener(adapter);
        bannerView = new DigestLiveBannerViewV536(getContext());
        refreshContainer.getRecyclerView().setHasFixedSize(true);
        refreshContainer.getItemAdapter().addHeaderView(bannerView, refreshContainer.getRecyclerView());//添加header
        followedLivingView = (FollowedLivingView) view.findViewById(R.id.followedLivingView);
        followedLivingView.setCallBack(this);
        tipView = (TextView) view.findViewById(R.id.tv_tip);
        tipView.setOnClickListener(this);
        // lastScrollDy sums the vertical deltas since the last idle state, and a negative total is
        // a net upward gesture. showTopView records at each idle whether that gesture was upward
        // with the banner off screen; onScrolled shows or clears tips only while it is set.
        refreshContainer.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastScrollDy = 0;
            private boolean showTopView = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Each settle restarts the strip first; the direction checks below may
                        // stop it again.
                        followedLivingView.start();
                        // Upward gesture: while the banner header is still shown, the strip is
                        // stopped and tips stay off.
                        if (lastScrollDy < 0) {
                            if (bannerView.isShown()) {
                                followedLivingView.stop();
                                showTopView = false;
                            } else {
                                showTopView = true;
                                // Both home modes apply the same rule: if the chosen tip
                                // (defaultTip when useDefaultTip, else alternateTip) is non-null,
                                // the tip view slides in; if not, the strip and tip view are
                                // cleared; either only while userVisible. Each break leaves the
                                // switch at once, so on this path the lastScrollDy reset and
                                // exposure report below do not run.
                                if (useDefaultTip) {
                                    if (Settings.getInstance().getHomeMode() == 0) {
                                        if (defaultTip != null) {
                                            if (userVisible) {
                                                showTip();
                                                break;
                                            }
                                            break;
                                        } else if (userVisible) {
                                            followedLivingView.setTip(null);
                                            onTipChanged(null);
                                            break;
                                        } else {
                                            break;
                                        }
                                    } else if (defaultTip != null) {
                                        if (userVisible) {
                                            showTip();
                                            break;
                                        }
                                        break;
                                    } else if (userVisible) {
                                        followedLivingView.setTip(null);
                                        onTipChanged(null);
                                        break;
                                    } else {
                                        break;
                                    }
                                } else if (alternateTip != null) {
                                    if (userVisible) {
                                        showTip();
                                        break;
                                    }
                                    break;
                                } else if (userVisible) {
                                    followedLivingView.setTip(null);
                                    onTipChanged(null);
                                    break;
                                } else {
                                    break;
                                }
                            }
                        } else {
                            // The staleness check runs before lastRefreshTime is set to now, so
                            // a downward gesture can still trigger a refresh.
                            if ("推荐".equals(categoryName)) {
                                // Only the category named 推荐 reloads on a downward settle.
                                refreshIfStale();
                            }
                            lastRefreshTime = System.currentTimeMillis();
                            // In home mode 1 a downward gesture stops the strip and clears
                            // showTopView, so onScrolled shows no tips until the next upward
                            // settle.
                            if (Settings.getInstance().getHomeMode() == 1) {
                                showTopView = false;
                                followedLivingView.stop();
                            }
                        }
                        lastScrollDy = 0;
                        // Exposure is also reported after each settled scroll, but only while the
                        // tab is visible.
                        if (userVisible) {
                            reportBannerExposure();
                        }
                    default:
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Deltas add up until the idle state resets them; frames of -10 and -25 give -35,
                // an upward gesture.
                lastScrollDy += dy;
                // Upward while showTopView: mode 0 restarts a hidden strip and mode 1 clears its
                // tip.
                if (lastScrollDy < 0 && showTopView) {
                    //向上滚动
                    if (Settings.getInstance().getHomeMode() == 0) {
                        if (followedLivingView.getVisibility() != View.VISIBLE) {
                            followedLivingView.start();
                        }
                    } else {
                        followedLivingView.setTip(null);
                    }
                    // If the banner is off screen or not VISIBLE, the banner pager status is set
                    // to true and both tips are cleared.
                    if (!bannerView.isShown() || bannerView.getVisibility() != View.VISIBLE) {
                        bannerView.setViewPagerScrollStatus(true);
                        followedLivingView.setTip(null);
                        onTipChanged(null);
                    }
                } else if (lastScrollDy > 0 && showTopView) {
                    //向下滚动
                    bannerView.setViewPagerScrollStatus(false);
                    // Downward while showTopView: banner paging is off; mode 0 stops the strip,
                    // mode 1 puts defaultTip or null on it, and the tip view takes defaultTip when
                    // useDefaultTip allows, else alternateTip, else hides.
                    if (Settings.getInstance().getHomeMode() == 0) {
                        followedLivingView.stop();
                    } else if (defaultTip != null) {
                        followedLivingView.setTip(defaultTip);
                    } else {
                        followedLivingView.setTip(null);
                    }
                    if (useDefaultTip && defaultTip != null) {
                        onTipChanged(defaultTip);
                    } else if (alternateTip != null) {
                        onTipChanged(alternateTip);
                    } else {
                        onTipChanged(null);
                    }
                } else if ("研学院".equals(categoryName)) {
                    // Reached when showTopView is false or the summed delta is exactly 0, and only
                    // for the category named 研学院.
                    if (showTopView) {
                        if (Settings.getInstance().getHomeMode() == 0) {
                            followedLivingView.stop();
                        } else {
                            followedLivingView.setTip(null);
                        }
                        if (useDefaultTip && defaultTip != null) {
                            onTipChanged(defaultTip);
                        } else if (alternateTip != null) {
                            onTipChanged(alternateTip);
                        }
                    } else {
                        if (Settings.getInstance().getHomeMode() == 0) {
                            if (followedLivingView.getVisibility() != View.VISIBLE) {
                                followedLivingView.start();
                            }
                        } else {
                            followedLivingView.setTip(null);
                        }
                        // The expression is false only when userVisible is true, home mode is 1
                        // and the main page index is 0; in every other case defaultTip is chosen.
                        useDefaultTip = ("首页".equals(userVisible ? "首页" : "热门") && Settings.getInstance().getHomeMode() == 1 && MyPreference.INSTANCE.getMainPageIndex() == 0) ? false : true;
                        if (!bannerView.isShown() || bannerView.getVisibility() != View.VISIBLE) {
                            bannerView.setViewPagerScrollStatus(true);
                            followedLivingView.setTip(null);
                            onTipChanged(null);
                        }
                    }
                }
            }
        });
        if (initialLoad) {
            loadData(null, true, false);
        }
        // Reports once when the view is built; a null or empty banner list still sends an event
        // whose array value is [].
        reportBannerExposure();
        return view;
    }

    /**
     * Page properties carry the category name and id; on JSONException the trace is printed and
     * the object is returned with whatever was put.
     */
    @Override
    public JSONObject getPageProperties() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", categoryName);
            jsonObject.put("category_id", categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Bound to the main looper so exposureRunnable reads views on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reports, then reposts itself 500 ms later; onStart posts it once and onStop removes it, so
     * it repeats only between those two calls.
     */
    private Runnable exposureRunnable = new Runnable() {
        @Override
        public void run() {
            reportBannerExposure();
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Sends one analytics event listing each banner's route object as text, e.g. with two banners
     * A and B the map becomes array=[A, B]; it is also logged.
     */
    final void reportBannerExposure() {
        Rect rect = new Rect();
        bannerView.getGlobalVisibleRect(rect);
        // Nothing is reported when the banner's global visible rectangle has a top of 0.
        if (rect.top != 0) {
            HashMap<String, String> map = new HashMap<>();
            ArrayList<String> values = new ArrayList<>();
            List<DigestBanner> banners = bannerView.banners;
            if (banners != null && banners.size() != 0) {
                for (int i = 0; i < bannerView.banners.size(); i++) {
                    values.add(bannerView.banners.get(i).getRouteObj().toString());
                }
            }
            map.put("array", values.toString());
            StatUtil.onEvent(52102001, map);
            Log.d("banner_exposure", map.toString());
        }
    }

    @Override
    public void onLazyLoad() {
        // Only fragments created with refresh=true refresh on lazy load.
        if (shouldRefresh)
            refreshListIfIdle();
    }

    /**
     * The adapter reports list moves here; moves toward the top are ignored.
     */
    XBaseViewListener adapterListener = new XBaseViewListener() {
        @Override
        public void onMove(boolean moveTop) {
            if (Settings.getInstance().getHomeMode() == 1) {
                // pageIndexMatch stays false in this class, so the call goes on only when the main
                // page index is not 1.
                boolean matching = MyPreference.INSTANCE.getMainPageIndex() == 1;
                if (pageIndexMatch != matching)
                    return;
                // Any other move in home mode 1 pauses banner paging and stops the strip.
                if (moveTop)
                    return;
                bannerView.setViewPagerScrollStatus(false);
                followedLivingView.stop();
            }
        }
    };

    /**
     * Called by followedLivingView and by the scroll listener; a non-empty tip slides the view in
     * if needed and sets its text, while null or empty slides it out if it is visible.
     */
    @Override
    public void onTipChanged(String tip) {
        if (StringUtil.isNotEmpty(tip)) {
            if (tipView.getVisibility() != View.VISIBLE) {
                showTip();
            }
            tipView.setText(tip);
        } else if (tipView.getVisibility() == View.VISIBLE) {
            hideTip();
        }
    }

    /**
     * useDefaultTip selects defaultTip when true and alternateTip otherwise, both for the tip view
     * and for the strip on resume.
     */
    String defaultTip;
    private String alternateTip;
    private boolean useDefaultTip = true;

    @Override
    public void onClick(View v) {
        // The close button only hides the hint layout; tapping the tip hides it and starts a
        // refresh unless one is running.
        switch (v.getId()) {
            case R.id.close:
                this.hintLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_tip:
                hideTip();
                refreshListIfIdle();
                break;
        }
    }

    private boolean pageIndexMatch = false;

    @Override
    public void onResume() {
        super.onResume();
        // Resumes adapter and banner paging before the tip and strip are restored.
        setActive(true);
        // The tip is put back only when the page is visible and its name contains the topic string
        // resource; otherwise the flag stays set and a later resume tries again.
        if (wasStopped && getUserVisibleHint() && categoryName.contains(MyApplication.getResString(R.string.topic))) {
            wasStopped = false;
            this.followedLivingView.setTip(useDefaultTip ? defaultTip : alternateTip);
        }
        if (followedLivingView != null)
            followedLivingView.start();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the exposure loop; onStop removes it.
        handler.post(exposureRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        wasStopped = true;
        setActive(false);
        // Stops the exposure loop so it never runs while the fragment is stopped.
        handler.removeCallbacks(exposureRunnable);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visible tab is activated and reloaded if stale; a hidden tab is deactivated.
        userVisible = isVisibleToUser;
        setActive(isVisibleToUser);
        if (isVisibleToUser) {
            refreshIfStale();
        } else {
            // Leaving the tab stamps the time: leave at 0 s and return at 45 s gives no reload,
            // return at 61 s reloads.
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    /**
     * userVisible is forced true first because loadData returns early without it, and the time is
     * stamped only after a reload.
     */
    private void refreshIfStale() {
        long time = lastRefreshTime;
        long nowTime = System.currentTimeMillis();
        // The absolute difference counts time in either direction; 60 * 1000L is 60 000 ms.
        if (Math.abs(time - nowTime) > 60 * 1000L) {
            userVisible = true;
            loadData(null, true, false);
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    /**
     * 激活视图
     *
     * @param active
     */
    public void setActive(boolean active) {
        // The null checks cover setUserVisibleHint running before onCreateView has created adapter
        // and bannerView.
        if (active) {
            if (null != adapter) {
                adapter.onActive();
            }
            if (null != bannerView) {
                bannerView.setViewPagerScrollStatus(true);
            }
        } else {
            if (null != adapter) {
                adapter.onInactive();
            }
            if (null != bannerView) {
                bannerView.setViewPagerScrollStatus(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Adapter release and stopping the strip happen only here, after the view is gone.
        if (null != adapter) {
            adapter.release();
        }
        if (null != followedLivingView) {
            followedLivingView.stop();
        }
    }

    private void refreshListIfIdle() {
        // isRefreshing() is read as a busy flag, so autoRefresh() is not called again
        // while it is set.
        if (refreshContainer != null && !refreshContainer.isRefreshing()) {
            refreshContainer.autoRefresh();
        }
    }

    /**
     * Makes the tip visible and slides it from 36 dp above its place down to 0 over 150 ms; it
     * does not set the text.
     */
    final void showTip() {
        tipView.setVisibility(View.VISIBLE);
        ObjectAnimator oa = ObjectAnimator.ofFloat(tipView, "translationY", AppUtil.dp2px(-36), 0);
        oa.setDuration(150);
        oa.setInterpolator(new LinearInterpolator());
        oa.start();
    }

    /**
     * Reverse slide from 0 to -36 dp over 150 ms; the view becomes GONE only when the animation
     * ends, so onTipChanged still sees it as VISIBLE during that time.
     */
    private void hideTip() {
        ObjectAnimator oa = ObjectAnimator.ofFloat(tipView, "translationY", 0, AppUtil.dp2px(-36));
        oa.setDuration(150);
        oa.setInterpolator(new LinearInterpolator());
        oa.start();
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                tipView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * True until the first loadData that passes the userVisible check; onCreateView loads only
     * while it is still true.
     */
    private boolean initialLoad = true;

    @Override
    public void loadData(FragmentState options, boolean refresh, boolean showDialog) {
        // A hidden tab does not load, and initialLoad stays true so a later onCreateView tries
        // again.
        if (!userVisible)
            return;
        initialLoad = false;
        super.loadData(options, refresh, showDialog);
        // The list fetch is started through the container's refresh, skipped if one is already
        // running.
        refreshListIfIdle();
    }

    /**
     * Index 0 of this event is this tab; it reloads only if the data is more than 60 s old.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(RefreshHomeLiveTabEvent entity) {
        if (entity.getIndex() == 0) {
            refreshIfStale();
        }
    }

}
