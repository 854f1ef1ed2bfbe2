/*
 * Hosts the home screen's tab strip and ViewPager of child pages. It restores the starting tab
 * from stored preferences or server settings, reports analytics for each tab shown or clicked, and
 * shows a sign-in entry whose badge follows the server's sign status. onCreateView builds the
 * adapter, wires the tab-layout and pager listeners and registers with EventBus; onDestroyView
 * cancels the follow bubble and unregisters. Selection state lives in currentIndex and
 * currentTabName, which page callbacks, login events and tab-config refreshes all update. A
 * follow-success event schedules a bubble popup on uiHandler, and setUserVisibleHint forwards
 * visibility to the current child page.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;
import api.ApiClient;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.HomeTabsInfo;
import cn.galvivo.bean.eventbus.ReceivedLocationEvent;
import cn.galvivo.bean.eventbus.RefreshTabsEvent;
import cn.galvivo.bean.eventbus.StopAutoPlayEvent;
import cn.galvivo.consts.Settings;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.NewHomeInfo;
import cn.galvivo.modules.main.model.bean.SelectMainTabEventEntity;
import cn.galvivo.modules.main.model.bean.event.ShowFollowSuccessBubbleEvent;
import cn.galvivo.modules.main.model.bean.event.TaskCentreSignInfoBean;
import cn.galvivo.modules.main.ui.activity.SearchNewActivity;
import cn.galvivo.modules.main.ui.adapter.NewHomeFragmentPagerAdapter;
import cn.galvivo.modules.main.ui.event.InnerTabSelectEvent;
import cn.galvivo.modules.main.ui.event.QuanCurTabEvent;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.momotablayout.MomoTabLayout;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.helper.PlaybackHelper;
import cn.galvivo.util.LogUtil;
import cn.galvivo.utilcode.util.DensityUtils;
import cn.galvivo.utilcode.util.StatusBarUtil;
import cn.galvivo.utils.event.LoginEvent;
import cn.jzvd.Jzvd;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.map.geolocation.TencentLocation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import lifecycle.LifecycleBinder;

import app.startup.LocationJob;

import org.greenrobot.eventbus.ThreadMode;

import quan.QuanSelectedEvent;

import sync.LoginSyncManager;

import tablayout.OnTabSelectListener;


import app.util2.JsonUtils;

import widget.FixedSpeedScroller;

/**
 * Home 首页
 */
@SensorsDataFragmentTitle(title = "\u9996\u9875")
public class NewHomeFragment extends BaseFragment implements View.OnClickListener, LocationJob.LocationCallback {
    /**
     * Header bar that onCreateView pushes below the status bar by setting its top margin to the
     * status bar height.
     */
    public RelativeLayout topLayout;
    /**
     * Supplies tab names and child pages. The RefreshTabsEvent handler replaces it with a new
     * instance when the stored tab configuration changes, so a reference held elsewhere can go
     * stale.
     */
    public NewHomeFragmentPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public MomoTabLayout tabLayout;
    /**
     * Injected into viewPager in onCreateView so that programmatic page changes animate over 1000
     * ms.
     */
    public FixedSpeedScroller tabScroller;
    public ImageView styleIcon;
    public ImageView signIcon;
    public FrameLayout signLayout;
    /**
     * Index of the selected page. It is set from preferences at creation, updated by the tab
     * layout's onPageSelected, and resolved again by name after a tab-config refresh.
     */
    public int currentIndex = 0;
    /**
     * Written only by setShowIndex, and only when its target is below the adapter's count.
     */
    public int lastIndex = -1;
    /**
     * Taken from the last successful sign-info response. On click, 0 is reported as "original" and
     * any other value as "new".
     */
    public int signStyle;
    /**
     * Jump target from the sign-info response; a click on the sign layout navigates only when this
     * is non-null.
     */
    public Map<?, ?> signRoute;
    /**
     * Starts true, so the sign badge stays hidden until a response says otherwise. A failed
     * request keeps the previous value.
     */
    public boolean hasSigned = true;

    public ImageView searchIcon;
    public ImageView placeholderIcon;
    /**
     * Style 0 picks the first icon of each pair and a light status bar; any other value picks the
     * second icon.
     */
    public int homeStyle;

    /**
     * Set once LoginSyncManager has been started, so a recreated view does not start it again from
     * onCreateView. The login event handler starts it regardless of this flag.
     */
    public boolean loginSyncDone = false;

    // 当前选中的 tab 名称
    public String currentTabName;

    /**
     * Popup created fresh on each show; cancelFollowBubble dismisses it if it is still showing.
     */
    public PopupWindow bubblePopup;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; both
     * bubble tasks run on it.
     */
    public Handler uiHandler = new Handler();
    public Runnable dismissBubbleTask;
    public Runnable showBubbleTask;

    /**
     * The status-bar mode is applied before the early return, so it is set on every call. Icons
     * change only on a real style change; because homeStyle defaults to 0, a first call with 0
     * leaves the icons as inflated.
     */
    @Override
    public void setHomeStyle(int style) {
        if (getActivity() != null) {
            StatusBarUtil.setStatusBarLightMode(getActivity(), style == 0);
        }
        LogUtil.d("NewHomeFragment---", "setStyle " + style);
        if (homeStyle == style) {
            return;
        }
        homeStyle = style;
        if (tabLayout != null) {
            tabLayout.setHomeStyle(style);
        }
        searchIcon.setImageDrawable(getResources().getDrawable(homeStyle == 0 ? 2131232131 : 2131232132));
        styleIcon.setImageDrawable(getResources().getDrawable(homeStyle == 0 ? 2131231850 : 2131231851));
    }

    /**
     * Returns the adapter's page at currentIndex. It returns null when there is no adapter or when
     * getItem throws, in which case the exception is logged.
     */
    public Fragment getCurrentFragment() {
        Fragment fragment = null;
        try {
            if (pagerAdapter != null) {
                fragment = pagerAdapter.getItem(currentIndex);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return fragment;
    }

    /**
     * 上报打开的 tab
     */
    public final void reportTabShown(int index) {
        // Stores the tab name and index so that onCreateView can restore this tab when
        // rememberHomePage is 1, then sends the stat event mapped from the name.
        if (viewPager == null || pagerAdapter == null) {
            return;
        }
        if (!(viewPager.getAdapter() instanceof NewHomeFragmentPagerAdapter)) {
            return;
        }

        // currentTabName is also what the tab-refresh handler uses to keep the same tab selected
        // after a rebuild.
        String tabName = pagerAdapter.getTabName(index);
        this.currentTabName = tabName;

        MyPreference.INSTANCE.setHomePageName(tabName);
        MyPreference.INSTANCE.setHomePageIndex(index);

        // The type value is "1" when homePageSetting is 0 and "2" otherwise; only the group tab
        // sends this map.
        Map<String, String> map = new HashMap<>();
        if (Settings.getInstance().homePageSetting == 0) {
            map.put("type", "1");
        } else {
            map.put("type", "2");
        }
        // school, profit and health share one event id, and any name not listed sends nothing.
        switch (currentTabName) {
            case "school":
                StatUtil.onEvent(62001002);
                break;
            case "follow":
                StatUtil.onEvent(52805003);
                break;
            case "recommend":
                StatUtil.onEvent(52805004);
                break;
            case "group":
                StatUtil.onEvent(52805005, map);
                break;
            case "profit":
                StatUtil.onEvent(62001002);
                break;
            case "create":
                StatUtil.onStringIdEvent("create_tab_exp");
                break;
            case "health":
                StatUtil.onEvent(62001002);
                break;
            default:
                break;
        }
    }

    /**
     * 上报 tab 事件
     */
    public final void reportTabExposure(String event, int index) {
        // Unlike reportTabShown, this does not check the adapter type. Only "create" is renamed
        // (to "creation"); for example, the follow tab sends tab_name=home and
        // sub_tab_name=follow.
        if (viewPager == null || pagerAdapter == null) {
            return;
        }
        String tabName = pagerAdapter.getTabName(index);
        if (TextUtils.equals(tabName, "create")) {
            tabName = "creation";
        }
        StatUtil.trackKeyValueEvent(event, new KeyValueEvent("tab_name", "home"), new KeyValueEvent("sub_tab_name", tabName));
    }

    /**
     * Broadcasts the index and tab name, with empty strings and 0 for the other fields. It runs on
     * tab reselect and when the fragment becomes visible.
     */
    public final void postSelectMainTab(int index) {
        if (viewPager == null || pagerAdapter == null) {
            return;
        }
        if (!(viewPager.getAdapter() instanceof NewHomeFragmentPagerAdapter)) {
            return;
        }
        String tabName = pagerAdapter.getTabName(index);
        EventBus.getDefault().post(new SelectMainTabEventEntity(index, tabName, "", "", 0));
    }

    /**
     * 按位置选中对应的 tab，见 {@link #setShowIndex}
     */
    public void showTabIndex(int index, int reload, String tabType, String tabExtra) {
        // Resolves the name at index and delegates. The recommend refresh in setShowIndex
        // therefore applies only when that position holds the recommend tab.
        if (viewPager == null || pagerAdapter == null) {
            return;
        }
        if (!(viewPager.getAdapter() instanceof NewHomeFragmentPagerAdapter)) {
            return;
        }
        String tabName = pagerAdapter.getTabName(index);
        setShowIndex(tabName, index, reload, tabType, tabExtra);
    }

    /**
     * The name takes priority over index: index is used only when indexOfTabName returns a
     * negative value.
     */
    public void setShowIndex(String tabName, int index, int reload, String tabType, String tabExtra) {
        LogUtil.d("NewHomeFragment---", "setShowIndex, viewPager = " + viewPager + ", tabName = " + tabName + ", tabType = " + tabType);
        if (viewPager == null || pagerAdapter == null) {
            return;
        }
        if (!(viewPager.getAdapter() instanceof NewHomeFragmentPagerAdapter)) {
            return;
        }
        int target = pagerAdapter.indexOfTabName(tabName);
        if (target < 0) {
            target = index;
        }

        // ViewPager 还没有子 View 时稍后重试
        if (viewPager == null || viewPager.getChildCount() == 0) {
            // Retries after 500 ms with the same arguments, repeating for as long as the pager
            // still has no children.
            MyApplication.getUiHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setShowIndex(tabName, index, reload, tabType, tabExtra);
                }
            }, 500);
            return;
        }

        // Any tab within the adapter's tab count is a valid target, whether or not its page has
        // been created yet.
        if (target < pagerAdapter.getCount()) {
            // The pager and the tab layout are both moved so that the strip and the page stay in
            // step.
            lastIndex = target;
            viewPager.setCurrentItem(target);
            tabLayout.setCurrentTab(target);
        }

        // For the recommend tab with a non-empty tabType, the hot page is refreshed, and a reload
        // is forced when reload is non-zero.
        if ("recommend".equals(tabName) && !TextUtils.isEmpty(tabType)) {
            if (pagerAdapter != null) {
                pagerAdapter.refreshHotFragment(tabType, tabExtra, reload != 0);
            }
        }
    }

    /**
     * 刷新签到信息
     */
    @SuppressLint("AutoDispose")
    public final void refreshSignInfo() {
        // When logged out, the whole sign entry is hidden and no request is made. When logged in,
        // the entry is shown and sign info is fetched on an io thread and delivered on the main
        // thread, bound to end at ON_DESTROY.
        if (!ServerHandler.isLoggedIn()) {
            signLayout.setVisibility(View.GONE);
        } else {
            signLayout.setVisibility(View.VISIBLE);
            ApiClient.getInstance().getOrCreateApiService().getTaskCentreSignInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(LifecycleBinder.bindUntil(this, Lifecycle.Event.ON_DESTROY))
                    .subscribe(new SingleObserver<BaseResponse<TaskCentreSignInfoBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(BaseResponse<TaskCentreSignInfoBean> response) {
                            // Fields are updated only for state 200 with data. Any other response
                            // falls through, and the badge then uses the previous hasSigned.
                            if (response != null && response.state == 200 && response.data != null) {
                                TaskCentreSignInfoBean result = (TaskCentreSignInfoBean) response.data;
                                signStyle = result.getSign_style();
                                signRoute = result.getSign_route();
                                hasSigned = result.getHas_signed() != 0;
                            }
                            // The badge is visible only while the user has not signed.
                            if (isSigned(NewHomeFragment.this)) {
                                signIcon.setVisibility(View.GONE);
                            } else {
                                signIcon.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On error the badge follows the last known hasSigned, which starts as
                            // true, so before any success the badge stays hidden.
                            if (isSigned(NewHomeFragment.this)) {
                                signIcon.setVisibility(View.GONE);
                            } else {
                                signIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    /**
     * The popup is shown 2 s after the event and dismissed 3 s after that. Each call cancels the
     * pending tasks and dismisses an earlier bubble before replacing both runnables.
     */
    public final void showFollowBubble() {
        cancelFollowBubble();
        dismissBubbleTask = new Runnable() {
            @Override
            public void run() {
                if (bubblePopup != null && bubblePopup.isShowing()) {
                    bubblePopup.dismiss();
                }

            }
        };
        showBubbleTask = new Runnable() {
            @Override
            public void run() {
                // Built at show time from getContext(). cancelFollowBubble in onDestroyView
                // removes this task before it can run against a destroyed view.
                bubblePopup = new PopupWindow(getContext());
                View contentView = View.inflate(getContext(), 2131560282, null);
                bubblePopup.setContentView(contentView);
                // A transparent background is set together with outside-touchable, so a tap
                // outside the bubble dismisses it.
                bubblePopup.setBackgroundDrawable(new ColorDrawable(0));
                bubblePopup.setOutsideTouchable(true);
                LogUtil.d("NewHomeFragment---", "showFollowSuccessBubble popupWindow.showAsDropDown");
                StatUtil.onEvent(53110001);
                // Anchored below the tab layout and shifted 43 dp left and 5 dp up.
                bubblePopup.showAsDropDown(tabLayout, -DensityUtils.dp2px(43.0F), -DensityUtils.dp2px(5.0F));
                uiHandler.postDelayed(dismissBubbleTask, 3000);
            }
        };
        uiHandler.postDelayed(showBubbleTask, 2000);
    }

    /**
     * Each step checks for null, so it can run before any bubble has ever been scheduled.
     */
    private void cancelFollowBubble() {
        if (showBubbleTask != null) {
            uiHandler.removeCallbacks(showBubbleTask);
        }
        if (dismissBubbleTask != null) {
            uiHandler.removeCallbacks(dismissBubbleTask);
        }
        if (bubblePopup != null && bubblePopup.isShowing()) {
            bubblePopup.dismiss();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The first id is the one signLayout is found by in onCreateView, and the second is the
        // search icon's, so these branches handle the sign entry and search.
        int id = view.getId();
        if (id == 2131363257) {
            // afterLogin gates both the jump and the stat event, but the home-guide flag is
            // cleared whether or not it passes.
            if (AppUtil.afterLogin(getActivity())) {
                if (signRoute != null) {
                    UnifyJumpHandler.INS.jump(getContext(), signRoute, false);
                }
                Map<String, String> map = new HashMap<>();
                if (signStyle == 0) {
                    map.put("signStyle", "original");
                } else {
                    map.put("signStyle", "new");
                }
                StatUtil.onEvent(52805006, map);
            }
            Settings.getInstance().setShowHomeGuide(false);
        } else if (id == 2131363717) {
            SearchNewActivity.showActivity(getContext(), 0);
            StatUtil.onEvent(52805002);
        }
        // The auto-track call runs for every click, including ids that match neither branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * The order matters here: the adapter must exist before the starting tab is resolved by name,
     * and the listeners must be set before setDefaultTab and setCurrentItem select that tab.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView. The sticky RefreshTabsEvent can be
        // delivered during registration; on first creation viewPager is still null at that point,
        // so that handler returns early.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(2131559255, container, false);
        topLayout = (RelativeLayout) view.findViewById(2131368670);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        layoutParams.topMargin = StatusBarUtil.getStatusBarHeight();
        topLayout.setLayoutParams(layoutParams);
        tabLayout = (MomoTabLayout) view.findViewById(2131368189);
        styleIcon = (ImageView) view.findViewById(2131364555);
        signIcon = (ImageView) view.findViewById(2131364479);
        signLayout = (FrameLayout) view.findViewById(2131363257);
        signLayout.setOnClickListener(this);
        placeholderIcon = (ImageView) view.findViewById(2131364496);
        placeholderIcon.setVisibility(View.GONE);
        pagerAdapter = new NewHomeFragmentPagerAdapter(getChildFragmentManager(), getActivity(), true);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // Keeps up to four pages on each side of the current one alive, so with five tabs or fewer
        // every page stays created.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        // On every selection, posts true or false for whether the new page is a MainHot4Fragment
        // and whether it is a Quan5Fragment.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                NewHomeFragmentPagerAdapter adapter = (NewHomeFragmentPagerAdapter) viewPager.getAdapter();
                if (adapter != null) {
                    Fragment item = adapter.getItem(position);
                    if (item instanceof MainHot4Fragment) {
                        EventBus.getDefault().post(new InnerTabSelectEvent(true));
                    } else {
                        EventBus.getDefault().post(new InnerTabSelectEvent(false));
                    }
                    if (item instanceof Quan5Fragment) {
                        EventBus.getDefault().post(new QuanCurTabEvent(true));
                    } else {
                        EventBus.getDefault().post(new QuanCurTabEvent(false));
                    }
                }
            }
        });
        searchIcon = (ImageView) view.findViewById(2131363717);
        searchIcon.setOnClickListener(this);

        // Starting-tab priority: the remembered name when rememberHomePage is 1 and a name is
        // stored, else the configured default tab, else 0. An unknown name also gives 0, since
        // Math.max(-1, 0) is 0.
        String homePageName = MyPreference.INSTANCE.getHomePageName();
        String defaultTab = Settings.getInstance().defaultHomeTab;
        if (Settings.getInstance().rememberHomePage == 1 && !TextUtils.isEmpty(homePageName)) {
            currentIndex = Math.max(pagerAdapter.indexOfTabName(homePageName), 0);
        } else if (!TextUtils.isEmpty(defaultTab)) {
            currentIndex = Math.max(pagerAdapter.indexOfTabName(defaultTab), 0);
        } else {
            currentIndex = 0;
        }
        LogUtil.d("NewHomeFragment---", "currentTabName: " + currentTabName + ", homePageName: " + defaultTab);

        tabLayout.setViewPager(viewPager);
        tabLayout.setIndicatorGradientColors(new int[]{Color.parseColor("#FFFE7E66"), Color.parseColor("#FFFE3C45")});
        tabLayout.setViewPagerOnPageChangeListener(new MomoTabLayout.PageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset above 0.1 means the drag has passed a tenth of a page. For
                // example, 0.15 clears the home guide and 0.05 does not.
                if (Math.abs(positionOffset) > 0.1) {
                    Settings.getInstance().setShowHomeGuide(false);
                }
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.d("NewHomeFragment---", "onPageSelected,position = " + position);
                // This keeps currentIndex in step with swipes and tab taps, and each such change
                // is reported and persisted.
                currentIndex = position;
                reportTabShown(position);
                // Releases all Jzvd players on every page change.
                Jzvd.releaseAllVideos();
            }
        });
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Selecting and reselecting both report tab_click. For a logged-out user they open
                // the login screen only the first time, because has_show_login is stored before
                // the screen opens.
                reportTabExposure("tab_click", position);
                MyPreference flagStore = MyPreference.INSTANCE;
                if (!flagStore.getAttributeBoolean("has_show_login", false) && !ServerHandler.isLoggedIn()) {
                    flagStore.setAttributeBoolean("has_show_login", true);
                    RegisterAndLoginActivity.showActivity(getContext(), true, false);
                }
            }

            @Override
            public void onTabReselect(int position) {
                // Reselecting also posts the select-main-tab event, which a plain selection does
                // not.
                postSelectMainTab(position);
                reportTabExposure("tab_click", position);
                MyPreference flagStore = MyPreference.INSTANCE;
                if (!flagStore.getAttributeBoolean("has_show_login", false) && !ServerHandler.isLoggedIn()) {
                    flagStore.setAttributeBoolean("has_show_login", true);
                    RegisterAndLoginActivity.showActivity(getContext(), true, false);
                }
            }
        });
        // The start tab is applied three ways: as the tab layout's default, as a pager jump
        // without animation, and as a setCurrentTab posted to run after the tab layout's pending
        // layout.
        tabLayout.setDefaultTab(currentIndex);
        viewPager.setCurrentItem(currentIndex, false);
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setCurrentTab(currentIndex);
            }
        });
        // Reports and persists the start tab directly, rather than relying on a page-selection
        // callback for it.
        reportTabShown(currentIndex);

        tabScroller = new FixedSpeedScroller(getActivity());
        tabScroller.setDuration(1000);
        tabScroller.injectIntoViewPager(viewPager);

        // Starts login sync here only if the user is already logged in and this instance has not
        // started it yet.
        if (!loginSyncDone && ServerHandler.isLoggedIn()) {
            LoginSyncManager.getInstance().start();
            loginSyncDone = true;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // The bubble tasks are cancelled before the view goes away. Unregistering stops the event
        // handlers that touch this view's widgets.
        cancelFollowBubble();
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        LogUtil.d("NewHomeFragment---", "onMessageEvent,msg = " + event.getMsg() + ",mCurrentIndex = " + currentIndex);
        refreshSignInfo();
        currentTabName = pagerAdapter.getTabName(currentIndex);
        LoginSyncManager.getInstance().start();
        loginSyncDone = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d("MainHome---", "NewHomeFragment--- onPause");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuanSelectedEvent(QuanSelectedEvent event) {
        showTabIndex(0, 0, "", "");
    }

    @Override
    public void onReceiveLocation(TencentLocation location) {
        // Forwards the location on EventBus to any subscriber.
        EventBus.getDefault().post(new ReceivedLocationEvent(location));
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("MainHome---", "NewHomeFragment--- onResume");
        // Refreshes only while userVisible is true and the views have been created.
        if (userVisible && signLayout != null) {
            refreshSignInfo();
        }
        PlaybackHelper.getInstance().refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowFollowSuccessBubbleEvent(ShowFollowSuccessBubbleEvent event) {
        showFollowBubble();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.setUserVisibleHint(isVisibleToUser);
        }
        LogUtil.d("NewHomeFragment---", "setUserVisibleHint, isVisibleToUser = " + isVisibleToUser);
        // Mirrors visibility into the shared NewHomeInfo instance so other code can read it.
        NewHomeInfo.getInstance().isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            postSelectMainTab(currentIndex);
            if (signLayout != null) {
                refreshSignInfo();
            }
        } else {
            EventBus.getDefault().post(new StopAutoPlayEvent());
        }
        if (isVisibleToUser) {
            reportTabExposure("tab_exp", currentIndex);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshTabsEvent event) {
        HomeTabsInfo info = JsonUtils.fromJsonString(Settings.getInstance().getHomeTabs(), HomeTabsInfo.class);
        if (info == null || viewPager == null) {
            return;
        }
        if (!(viewPager.getAdapter() instanceof NewHomeFragmentPagerAdapter)) {
            return;
        }
        // tab 配置变化时重建 adapter
        if (pagerAdapter != null && !info.equals(pagerAdapter.getHomeTabsInfo())) {
            pagerAdapter = new NewHomeFragmentPagerAdapter(getChildFragmentManager(), getActivity(), true);
            // The index is resolved against the new adapter, so the same tab name stays selected.
            // A name that no longer exists falls back to 0.
            currentIndex = Math.max(pagerAdapter.indexOfTabName(currentTabName), 0);
            // The old pages are removed from the pager before the new adapter is attached.
            viewPager.removeAllViews();
            viewPager.removeAllViewsInLayout();
            viewPager.setAdapter(pagerAdapter);
            // The tab layout re-reads its tabs from the pager; the resolved index is then applied
            // at once and again after layout.
            tabLayout.notifyDataSetChanged();
            tabLayout.setDefaultTab(currentIndex);
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setCurrentTab(currentIndex);
                }
            });
        }
    }

    /**
     * Static accessors for this instance's fields; each setter returns the value it has just
     * stored.
     */
    public static ViewPager getViewPager(NewHomeFragment myHomeFragment) {
        return myHomeFragment.viewPager;
    }

    public static int getCurrentIndex(NewHomeFragment myHomeFragment) {
        return myHomeFragment.currentIndex;
    }

    public static Map setSignRoute(NewHomeFragment myHomeFragment, Map map) {
        myHomeFragment.signRoute = map;
        return map;
    }

    public static int setCurrentIndex(NewHomeFragment myHomeFragment, int currentIndex) {
        myHomeFragment.currentIndex = currentIndex;
        return myHomeFragment.currentIndex;
    }

    /**
     * Read by the sign-info callbacks: true hides the badge.
     */
    public static boolean isSigned(NewHomeFragment myHomeFragment) {
        return myHomeFragment.hasSigned;
    }

    public static boolean setSigned(NewHomeFragment myHomeFragment, boolean signed) {
        myHomeFragment.hasSigned = signed;
        return myHomeFragment.hasSigned;
    }

    public static ImageView getSignIcon(NewHomeFragment myHomeFragment) {
        return myHomeFragment.signIcon;
    }

    /**
     * Static entry points that forward to the instance methods for reporting and tab-selection
     * events.
     */
    public static void reportCurrentTab(NewHomeFragment myHomeFragment, int index) {
        myHomeFragment.reportTabShown(index);
    }

    public static void reportTabClick(NewHomeFragment myHomeFragment, String event, int index) {
        myHomeFragment.reportTabExposure(event, index);
    }

    public static void selectMainTab(NewHomeFragment myHomeFragment, int index) {
        myHomeFragment.postSelectMainTab(index);
    }

    public static MomoTabLayout getTabLayout(NewHomeFragment myHomeFragment) {
        return myHomeFragment.tabLayout;
    }

    public static PopupWindow getBubblePopup(NewHomeFragment myHomeFragment) {
        return myHomeFragment.bubblePopup;
    }

    public static PopupWindow setBubblePopup(NewHomeFragment myHomeFragment, PopupWindow window) {
        myHomeFragment.bubblePopup = window;
        return myHomeFragment.bubblePopup;
    }

    public static Runnable getDismissBubbleTask(NewHomeFragment myHomeFragment) {
        return myHomeFragment.dismissBubbleTask;
    }

    public static Handler getUiHandler(NewHomeFragment myHomeFragment) {
        return myHomeFragment.uiHandler;
    }

    public static int setSignStyle(NewHomeFragment myHomeFragment, int signStyle) {
        myHomeFragment.signStyle = signStyle;
        return myHomeFragment.signStyle;
    }

}
