/*
 * Shows live rooms in a two-column staggered grid with no header, plus a floating tip view and a
 * followed-living strip driven by the scroll direction. The adapter created in onCreateView is the
 * pull-refresh listener of the list container, and loads started from code go through
 * refreshListIfIdle to the container's autoRefresh. userVisible and lastRefreshTime gate loading:
 * loadData returns while the tab is hidden, and refreshIfStale reloads only after 60 s. A
 * RefreshHomeLiveTabEvent with index 1 marks the tab visible and runs either the first load or a
 * stale check.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.StationHot;
import cn.galvivo.consts.Settings;
import cn.galvivo.modules.main.model.bean.event.RefreshHomeLiveTabEvent;
import cn.galvivo.modules.main.ui.views.FollowedLivingView;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.ui.view.v4.listener.XBaseViewListener;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import app.util2.StringUtil;
import state.FragmentState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-直播-新秀
 */

public class HomeLiveNewFragment extends BaseFragment implements FollowedLivingView.FollowedLivingCallback, View.OnClickListener {
    XBaseView refreshContainer;
    BlankView blankView;
    FollowedLivingView followedLivingView;
    TextView tipView;
    private RelativeLayout hintLayout;
    private Button closeButton;
    private View contentView;
    /**
     * Set by onStop; onResume clears it once the tip has been put back on the strip.
     */
    private boolean pendingResume;
    /**
     * Copied from setUserVisibleHint and forced true by onReceiveEvent; loadData does nothing
     * while it is false.
     */
    private boolean userVisible;
    /**
     * Time of the last stale reload, of the last settled scroll, or of leaving the tab;
     * refreshIfStale compares it with now.
     */
    private long lastRefreshTime = System.currentTimeMillis();

    /**
     * onCreate reads these three arguments back under the keys id, name and refresh, so the
     * fragment must be built through this method.
     */
    public static HomeLiveNewFragment newInstance(String categoryId, String categoryName, boolean shouldRefresh) {
        Bundle bundle = new Bundle();
        bundle.putString("id", categoryId);
        bundle.putString("name", categoryName);
        bundle.putBoolean("refresh", shouldRefresh);
        HomeLiveNewFragment fragment = new HomeLiveNewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    String categoryId;
    String categoryName;
    boolean shouldRefresh;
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
        View view = inflater.inflate(R.layout.fragment_home_live_new, container, false);
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        hintLayout = (RelativeLayout) view.findViewById(R.id.hint_layout);
        closeButton = (Button) view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        contentView = view.findViewById(R.id.contentView);
        blankView = (BlankView) view.findViewById(R.id.blankView);
        blankView.setPullRefreshEnable(true);
        refreshContainer = (XBaseView) view.findViewById(R.id.refreshContainer_new);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);//列数
        refreshContainer.getRecyclerView().setLayoutManager(manager);
        refreshContainer.getRecyclerView().setPadding(-AppUtil.dp2px(3), 0, -AppUtil.dp2px(3), 0);
        refreshContainer.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = AppUtil.dp2px(3);
                outRect.left = AppUtil.dp2px(3);
            }
        });
        // Only refreshContainer gets the adapter as its refresh listener here.
        adapter = new cn.galvivo.modules.main.ui.adapter.LiveListAdapter(getActivity(), refreshContainer, adapterListener, "直播", "new");
        refreshContainer.setUnifyListener(adapter);
        refreshContainer.getRecyclerView().setHasFixedSize(true);

        followedLivingView = (FollowedLivingView) view.findViewById(R.id.followedLivingView);
        followedLivingView.setCallBack(this);
        tipView = (TextView) view.findViewById(R.id.tv_tip);
        tipView.setOnClickListener(this);
        // lastScrollDy sums vertical deltas since the last idle state; showTopView is set by an
        // upward settle and cleared by a downward one in home mode 1.
        refreshContainer.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastScrollDy = 0;
            private boolean showTopView = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Each settle restarts the strip first; a downward settle in mode 1 stops
                        // it again.
                        followedLivingView.start();
                        // Upward gesture: with no header to check, showTopView is always set; the
                        // chosen tip (defaultTip when useDefaultTip, else alternateTip) slides in
                        // if non-null, otherwise the strip and tip view are cleared, both only
                        // while userVisible.
                        if (lastScrollDy < 0) {
                            showTopView = true;
                            if (useDefaultTip) {
                                if (Settings.getInstance().getHomeMode() == 0) {
                                    if (defaultTip != null) {
                                        if (userVisible) {
                                            showTip();
                                        }
                                    } else {
                                        if (userVisible) {
                                            followedLivingView.setTip(null);
                                            onTipChanged(null);
                                        }
                                    }
                                } else {
                                    if (defaultTip != null) {
                                        if (userVisible) {
                                            showTip();
                                        }
                                    } else {
                                        if (userVisible) {
                                            followedLivingView.setTip(null);
                                            onTipChanged(null);
                                        }
                                    }
                                }
                            } else {
                                if (alternateTip != null) {
                                    if (userVisible) {
                                        showTip();
                                    }
                                } else {
                                    if (userVisible) {
                                        followedLivingView.setTip(null);
                                        onTipChanged(null);
                                    }
                                }
                            }
                        } else {
                            // The staleness check runs before lastRefreshTime is set to now, so
                            // a downward gesture can still trigger a refresh.
                            refreshIfStale();
                            lastRefreshTime = System.currentTimeMillis();
                            // In home mode 1 a downward gesture stops the strip and clears
                            // showTopView, so onScrolled shows no tips until the next upward
                            // settle.
                            if (Settings.getInstance().getHomeMode() == 1) {
                                showTopView = false;
                                followedLivingView.stop();
                            }
                        }
                        // Reset on every settle, so the next gesture is measured from zero.
                        lastScrollDy = 0;
                    default:
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Deltas add up across frames: +15 then +20 gives +35, a downward gesture.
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
                } else if (lastScrollDy > 0 && showTopView) {
                    //向下滚动
                    if (Settings.getInstance().getHomeMode() == 0) {
                        // Downward while showTopView: mode 0 stops the strip, mode 1 puts
                        // defaultTip or null on it, and the tip view takes defaultTip when
                        // useDefaultTip allows, else alternateTip, else hides.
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
                        // Works out to false only when userVisible is true, home mode is 1 and the
                        // main page index is 0; in every other case defaultTip is chosen.
                        useDefaultTip = !(("首页".equals(userVisible ? "首页" : "热门") && Settings.getInstance().getHomeMode() == 1) && (MyPreference.INSTANCE.getMainPageIndex() == 0)) && true;
                    }
                }
            }
        });
        // Loads right away only if the tab was already made visible; otherwise loadData returns
        // and initialLoad stays true.
        if (initialLoad) {
            loadData(null, true, false);
        }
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
     * Only fragments created with refresh=true refresh on lazy load.
     */
    @Override
    public void onLazyLoad() {
        if (shouldRefresh)
            refreshListIfIdle();
    }

    /**
     * List moves reported by the adapter are ignored in this tab.
     */
    XBaseViewListener adapterListener = new XBaseViewListener() {
        @Override
        public void onMove(boolean moveTop) {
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
    private boolean useDefaultTip = true;
    private boolean pageIndexMatch = false;
    String alternateTip;
    private String defaultTip;

    /**
     * The close button only hides the hint layout; tapping the tip hides it and starts a refresh
     * unless one is running.
     */
    @Override
    public void onClick(View v) {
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

    public HomeLiveNewFragment() {
        if (Settings.getInstance().getHomeMode() == 1) {
            pageIndexMatch = MyPreference.INSTANCE.getMainPageIndex() == 2;
        }
    }

    /**
     * Resumes the adapter before the tip and strip are restored.
     */
    @Override
    public void onResume() {
        super.onResume();
        setActive(true);
        // The tip is put back only when the page is visible and its name contains the topic string
        // resource; otherwise the flag stays set and a later resume tries again.
        if (pendingResume && getUserVisibleHint() && categoryName.contains(MyApplication.getResString(R.string.topic))) {
            pendingResume = false;
            this.followedLivingView.setTip(useDefaultTip ? defaultTip : alternateTip);
        }
        if (followedLivingView != null)
            followedLivingView.start();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks that the next resume should restore the strip's tip.
        pendingResume = true;
        setActive(false);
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
            // Leaving the tab stamps the time: return after 45 s gives no reload, after 61 s a
            // reload.
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    private void refreshIfStale() {
        long time = lastRefreshTime;
        long nowTime = System.currentTimeMillis();
        // More than 60 000 ms either way triggers loadData; if userVisible is false that call
        // returns without loading, but the time is still stamped, so the next try waits another 60
        // s.
        if (Math.abs(time - nowTime) > 60 * 1000L) {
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
        // The null check covers setUserVisibleHint running before onCreateView has created the
        // adapter.
        if (active) {
            if (null != adapter) {
                adapter.onActive();
            }
        } else {
            if (null != adapter) {
                adapter.onInactive();
            }
        }
    }

    /**
     * Pairs with the register call in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
        // Skips starting a refresh while refreshContainer.isRefreshing().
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
     * True until the first loadData that passes the userVisible check; onCreateView and
     * onReceiveEvent use it to pick the first load.
     */
    private boolean initialLoad = true;

    @Override
    public void loadData(FragmentState options, boolean refresh, boolean showDialog) {
        // A hidden tab does not load, and initialLoad stays true for a later attempt.
        if (!userVisible) {
            return;
        }
        initialLoad = false;
        super.loadData(options, refresh, showDialog);
        refreshListIfIdle();
    }

    /**
     * Index 1 of this event is this tab; userVisible is forced so loadData runs, doing the first
     * load if none has happened yet and a stale check after that.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(RefreshHomeLiveTabEvent entity) {
        if (entity.getIndex() == 1) {
            userVisible = true;
            if (initialLoad) {
                loadData(null, true, false);
            } else {
                refreshIfStale();
            }
        }
    }

}
