/*
 * Shows a tabbed recommendation page whose tabs come from the server. onCreateView requests the
 * tab list; bindHotData filters it, then buildTabTitles and setupTabs build the tab models and
 * wire a ViewPager, a TabLayout with custom tab views and MainHot4FragPagerAdapter. The current
 * tab is held twice, as selectedTabType and selectedTabIndex, and findSelectedTabIndex turns the
 * type into the index. EventBus events, received between onCreate and onDestroy, drive a floating
 * icon and outside tab selection. Visibility hints are passed on to the cached child of the
 * current tab, and new users may get a one-time guide dialog from a timer.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;

import api.ApiClient;

import app.util2.ImageLoader;
import app.util2.JsonUtils;

import cn.galvivo.bean.MainHotActivityEntity;
import cn.galvivo.bean.eventbus.FloatIconEvent;
import cn.galvivo.consts.Settings;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.model.bean.MainHot3FragTitleBean;
import cn.galvivo.modules.main.model.bean.ShowLivePopEvent;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.modules.main.ui.activity.SearchNewActivity;
import cn.galvivo.modules.main.ui.adapter.MainHot4FragPagerAdapter;
import cn.galvivo.modules.main.ui.dialog.FullScreenDialog;
import cn.galvivo.modules.main.ui.event.HotSelectEvent;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.GuideUpDownView;
import cn.galvivo.util.AppInfoUtil;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.StatusBarUtil;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import upload.UploadManager;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import lifecycle.LifecycleBinder;

import org.greenrobot.eventbus.ThreadMode;

/**
 * View fields are filled in onCreateView and stay null until it runs; the OnClickListener part
 * handles only the search button id.
 */
@SensorsDataFragmentTitle(title = "推荐")
public class MainHot4Fragment extends BaseFragment implements View.OnClickListener {

    public FrameLayout floatIconLayout;
    public ImageView floatIconView;
    public RelativeLayout loadingLayout;
    public LinearLayout emptyLayout;
    public TextView retryText;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public AppBarLayout appBarLayout;

    public Context context;

    /**
     * Null until a response with at least one tab has been bound; every use of it below checks for
     * null.
     */
    public MainHot4FragPagerAdapter pagerAdapter;
    /**
     * Holds one entry per server tab, in server order, so a list index equals both the pager
     * position and the TabLayout position.
     */
    public ArrayList<MainHot3FragTitleBean> tabTitles = new ArrayList<>();
    /**
     * An empty string means no choice yet; setupTabs then falls through to the next source of a
     * tab type.
     */
    public String selectedTabType = "";
    /**
     * Left unchanged when no tab matches the type, so it stays 0 on a first load and the first tab
     * is shown.
     */
    public int selectedTabIndex = 0;
    public boolean firstShow = true;
    // float icon types already removed by a click
    public HashMap<String, Integer> typeClickCounts = new HashMap<>();

    /**
     * Holds the guide timer subscription. It is disposed when the dialog shows, after tick 14, or
     * in onDestroy.
     */
    public Disposable tipDisposable;
    /**
     * Stores the last hint so setupTabs can pass it to a child fragment that only exists after the
     * hint arrived.
     */
    public boolean userVisible;
    /**
     * Set by selectTabAndRefresh so that a tab asked for before the data loads still wins when
     * setupTabs later resolves the selection.
     */
    public String pendingTabType = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; from here on the @Subscribe methods below
        // receive posted events.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(2131559254, container, false);

        // The top padding is the status bar height plus AppUtil.dp2px(44), so the content starts
        // below both.
        root.setPadding(0, StatusBarUtil.getStatusBarHeight() + AppUtil.dp2px(44), 0, 0);

        context = getContext();
        appBarLayout = root.findViewById(R.id.appBarLayout);
        loadingLayout = root.findViewById(R.id.loading_layout);
        emptyLayout = root.findViewById(R.id.ll_hot_empty);
        retryText = root.findViewById(R.id.tv_hot_retry);
        floatIconLayout = root.findViewById(R.id.fl_main_hot_float_icon);
        floatIconView = root.findViewById(R.id.iv_main_hot_float_icon);
        tabLayout = root.findViewById(R.id.tl_title);
        viewPager = root.findViewById(R.id.view_pager);

        // The offset runs from 0 when fully expanded to minus the total scroll range when
        // collapsed; updateTabAlpha cross-fades each tab's two layers from it.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                updateTabAlpha(appBarLayout.getTotalScrollRange(), verticalOffset);
            }
        });

        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new request is sent and the spinner comes back while it runs; the request's
                // success or error callback hides the spinner again.
                requestHotData();
                if (emptyLayout.getVisibility() == View.VISIBLE) {
                    emptyLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The first request goes out during view creation, so its result can arrive after
        // onViewCreated; it is always handled on the main thread.
        requestHotData();
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scheduleGuideDialog();
    }

    /**
     * Loads the tabs on the io scheduler and delivers the result on the main thread. The
     * subscription is bound to this fragment until ON_DESTROY, and onSubscribe ignores its
     * Disposable. Only state 200 with non-null data is bound; any other response or an error swaps
     * the spinner for the empty layout.
     */
    public final void requestHotData() {
        ApiClient.getInstance().getOrCreateApiService().getStationRecommendTabs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(LifecycleBinder.bindUntil(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(new SingleObserver<BaseResponse<MainHot3Bean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(BaseResponse<MainHot3Bean> response) {
                        if (response != null && response.state == 200 && response.data != null) {
                            MainHot3Bean data = response.data;
                            bindHotData(data);
                            // Posted after binding, and only when the response has a live_pop
                            // payload; subscribers elsewhere decide how to show it.
                            if (data.live_pop != null) {
                                EventBus.getDefault().post(new ShowLivePopEvent(data.live_pop));
                            }
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Rebuilds tabTitles from scratch, clearing it first so repeated loads do not pile up entries.
     * Null or empty tabs leave the list empty, and setupTabs then returns early. It also resolves
     * selectedTabIndex for the current type, and the last match wins: types [hot, new, hot] with
     * "hot" selected give index 2.
     */
    public final void buildTabTitles(MainHot3Bean hotBean) {
        tabTitles.clear();
        List<MainHot3Bean.TabsBean> tabBeans = hotBean.getTabs();
        if (tabBeans == null || tabBeans.size() == 0) {
            return;
        }

        for (int i = 0; i < tabBeans.size(); i++) {
            MainHot3Bean.TabsBean tabBean = tabBeans.get(i);
            String tabType = tabBean.getType();
            if (selectedTabType.equals(tabType)) {
                selectedTabIndex = i;
            }

            MainHot3FragTitleBean tabTitleBean = new MainHot3FragTitleBean();
            tabTitleBean.setTabs(tabBean);
            // One flag from the response applies to every tab; 1 means image titles, and any other
            // value means text.
            if (hotBean.getIs_show_img_tab() == 1) {
                tabTitleBean.setShowImage(true);
            } else {
                tabTitleBean.setShowImage(false);
            }
            tabTitles.add(tabTitleBean);
        }
    }

    /**
     * Creates a new adapter over tabTitles and the response, links the pager and the TabLayout,
     * and swaps in the adapter's custom tab views. It then resolves the selected type in this
     * order: pending request, the server's selected_type, then the stored preference. It moves the
     * pager there, paints that tab's selected images and passes the stored visibility hint to its
     * child.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void setupTabs(MainHot3Bean hotBean) {
        // Returns early so the adapter is never built over an empty tab list.
        if (tabTitles == null || tabTitles.size() == 0) {
            return;
        }

        pagerAdapter = new MainHot4FragPagerAdapter(getChildFragmentManager(), context, tabTitles, hotBean);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                if (pagerAdapter == null)
                    return;
                Fragment fragment = pagerAdapter.getCachedFragment(i);
                if (fragment != null) {
                    if (fragment instanceof MainHot4SubFragment) {
                        EventBus.getDefault().post(new UploadManager(true));
                    } else {
                        EventBus.getDefault().post(new UploadManager(false));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Keeps up to four pages on each side alive, so nearby tabs usually have a cached fragment
        // to forward hints and refreshes to.
        viewPager.setOffscreenPageLimit(4);
        // This rebuilds the tabs from the adapter's pages and drops any custom views, so the
        // custom views must be set after it, in the loop below.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                int tabIndex = tab.getPosition();
                // A tab without a custom view gets no styling but is still tracked as selected.
                if (view == null || tabTitles == null || tabTitles.get(tabIndex) == null) {
                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                    return;
                }

                // Keeps the index in step so setUserVisibleHint and selectTabAndRefresh reach the
                // tab the user picked.
                selectedTabIndex = tabIndex;

                MainHot3FragTitleBean tabTitle = tabTitles.get(tabIndex);
                MainHot3Bean.TabsBean tabBean = tabTitle.getTabs();
                ImageView ivBg = view.findViewById(R.id.iv_bg);
                ImageView ivTitle = view.findViewById(R.id.iv_title);
                TextView textView = view.findViewById(R.id.tv_title);
                View redDot = view.findViewById(R.id.iv_main3_hot_tab_red_dot);
                View unread_bg = view.findViewById(R.id.unread_bg);
                // The unread background and red dot are hidden, and red_notice is cleared on the
                // bean, so the badge stays cleared.
                unread_bg.setVisibility(View.GONE);
                redDot.setVisibility(View.GONE);

                // The stored type is the last fallback in setupTabs when neither a pending nor a
                // server type is set.
                MyPreference.INSTANCE.setBeforeLoginTabType(tabBean.getType());
                tabBean.setRed_notice(0);

                // Selected styling: bold text, the selected color and background, and the tab's
                // selected images; onTabUnselected undoes each of these.
                textView.setTextColor(context.getResources().getColor(2131099889));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setBackgroundResource(2131231651);
                ImageLoader.loadImage(context, tabBean.getSelected_url(), 0, ivTitle);
                ImageLoader.loadImageNoPlaceholder(context, tabBean.getSelected_large_url(), 0, ivBg);
                StatUtil.trackKeyValueEvent("recommend_button_click",
                        new KeyValueEvent("button_type", tabBean.getType()));

                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                LogUtil.log("MainHot4Fragment", "onTabUnselected, view = " + view);
                int tabIndex = tab.getPosition();
                if (view == null || tabTitles == null || tabTitles.get(tabIndex) == null) {
                    return;
                }

                MainHot3FragTitleBean tabTitle = tabTitles.get(tabIndex);
                MainHot3Bean.TabsBean tabBean = tabTitle.getTabs();
                ImageView ivBg = view.findViewById(R.id.iv_bg);
                ImageView ivTitle = view.findViewById(R.id.iv_title);
                TextView textView = view.findViewById(R.id.tv_title);

                // Mirror of onTabSelected: normal text weight, the unselected color and
                // background, and the tab's normal images.
                textView.setTextColor(context.getResources().getColor(2131099794));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                textView.setBackgroundResource(2131231652);
                ImageLoader.loadImage(context, tabBean.getNormal_url(), 0, ivTitle);
                ImageLoader.loadImageNoPlaceholder(context, tabBean.getNormal_large_url(), 0, ivBg);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        LogUtil.log("MainHot4Fragment", "initViewPager, tlTitle.getTabCount() = " + tabLayout.getTabCount());
        // After setupWithViewPager there is one tab per adapter page, so position i matches the
        // adapter's createTabView(i).
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.createTabView(i));
            }
        }

        // Example: a pending "video" becomes the selected type, and the server default is then
        // skipped because selectedTabType is no longer empty. With no pending type and a server
        // "hot", "hot" is used. With neither, the stored preference is used.
        if (!TextUtils.isEmpty(pendingTabType)) {
            selectedTabType = pendingTabType;
            findSelectedTabIndex();
        }

        if (ValidationUtils.isStringNotEmpty(hotBean.getSelected_type())
                && ValidationUtils.isStringEmpty(selectedTabType)) {
            selectedTabType = hotBean.getSelected_type();
            findSelectedTabIndex();
        }
        if (TextUtils.isEmpty(selectedTabType)) {
            selectedTabType = MyPreference.INSTANCE.getBeforeLoginTabType();
            findSelectedTabIndex();
        }

        // Stays at index 0 when none of the types matched any tab.
        viewPager.setCurrentItem(selectedTabIndex);

        // The tab at this index may already have been selected before the listener and custom
        // views were attached, and then onTabSelected does not run for it. Its selected images are
        // therefore loaded directly here.
        if (tabLayout == null || tabLayout.getTabAt(selectedTabIndex) == null)
            return;
        View customView = tabLayout.getTabAt(selectedTabIndex).getCustomView();
        if (customView == null)
            return;

        ImageView ivBg = customView.findViewById(R.id.iv_bg);
        ImageView ivTitle = customView.findViewById(R.id.iv_title);

        ImageLoader.loadImage(context, tabTitles.get(selectedTabIndex).getTabs().getSelected_url(), 0, ivTitle);
        ImageLoader.loadImage(context, tabTitles.get(selectedTabIndex).getTabs().getSelected_large_url(), 0, ivBg);

        // The child may not be created yet; when it is, it gets the last hint stored in
        // userVisible.
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getCachedFragment(selectedTabIndex);
            if (fragment != null) {
                fragment.setUserVisibleHint(userVisible);
            }
        }
    }

    /**
     * Records the type as pending so a later setupTabs honours it, and resolves its index against
     * the current titles; with no titles, the index is unchanged. It then moves the pager and, if
     * refresh is set, refreshes the cached child in the way that fits its type. The exposure event
     * is sent on every call that has a non-empty type.
     */
    public void selectTabAndRefresh(String tabType, String url, boolean refresh) {
        if (TextUtils.isEmpty(tabType))
            return;
        pendingTabType = tabType;
        selectedTabType = tabType;
        findSelectedTabIndex();
        if (viewPager != null) {
            viewPager.setCurrentItem(selectedTabIndex);
        }
        if (refresh && ValidationUtils.isStringNotEmpty(tabType)) {
            if (pagerAdapter != null) {
                Fragment fragment = pagerAdapter.getCachedFragment(selectedTabIndex);
                if (fragment instanceof MainHot4SubFragment) {
                    ((MainHot4SubFragment) fragment).refreshFirstPage();
                } else if (fragment instanceof H5SubFragment) {
                    ((H5SubFragment) fragment).loadUrl(url);
                } else if (fragment instanceof DoubleRowFlowFragment) {
                    ((DoubleRowFlowFragment) fragment).refreshData();
                }
            }
        }
        StatUtil.trackKeyValueEvent("tab_exp", new KeyValueEvent("tab_name", "home"),
                new KeyValueEvent("sub_tab_name", "recommend"));
    }

    /**
     * Passes an empty URL, so an H5SubFragment being refreshed receives "".
     */
    public void selectTab(String tabType, boolean refresh) {
        selectTabAndRefresh(tabType, "", refresh);
    }

    /**
     * Does a linear scan where the last matching tab wins. Nothing changes when no tab matches or
     * the list is empty, so the index can keep a value from an earlier selection.
     */
    public final void findSelectedTabIndex() {
        if (tabTitles != null && tabTitles.size() > 0) {
            for (int i = 0; i < tabTitles.size(); i++) {
                MainHot3Bean.TabsBean tabBean = tabTitles.get(i).getTabs();
                if (selectedTabType.equals(tabBean.getType())) {
                    selectedTabIndex = i;
                }
            }
        }
    }

    /**
     * Filters the tabs, builds the titles and pager, then hides the spinner. No tabs left means
     * the empty state is shown instead.
     */
    public final void bindHotData(MainHot3Bean hotBean) {
        if (hotBean == null) {
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }

        // Before the policy is agreed and on a channel whose name contains the literal shown, tabs
        // with a non-empty H5 URL are removed. The loop runs backwards so a removal does not shift
        // tabs not yet checked: [A, H5, B, H5] loses index 3, then index 1, leaving [A, B]. With
        // null tabs the start index is -1 and the loop does nothing.
        if (!MyPreference.INSTANCE.isAgreePolicy() && AppInfoUtil.getChannel().contains("xiaomi")) {
            for (int i = (hotBean.getTabs() != null ? hotBean.getTabs().size() : 0) - 1; i >= 0; i--) {
                if (ValidationUtils.isStringNotEmpty(hotBean.getTabs().get(i).getH5Url())) {
                    hotBean.getTabs().remove(i);
                }
            }
        }

        // Runs after the filter, so removing every tab also leads to the empty layout.
        if (hotBean.getTabs() == null || hotBean.getTabs().size() == 0) {
            loadingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }

        buildTabTitles(hotBean);
        setupTabs(hotBean);

        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Animates the app bar open or closed; it needs onCreateView to have set appBarLayout.
     */
    public void setAppBarExpanded(boolean setExpanded) {
        appBarLayout.setExpanded(setExpanded, true);
    }

    /**
     * Delivered on the main thread because showFloatIcon changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFloatIconEvent(FloatIconEvent event) {
        showFloatIcon(event.getFloatBean());
    }

    /**
     * Hides the icon for a null entity or an empty type. Otherwise it shows the icon only when the
     * type has not been removed by a click and show is non-zero; it sends an exposure event and
     * sets a click handler. A click sends a second event with the same params, then opens login or
     * follows the route.
     */
    public final void showFloatIcon(MainHotActivityEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.getType())) {
            floatIconLayout.setVisibility(View.GONE);
            return;
        }

        int clickCount = 0;
        // A missing key or a null value counts as 0, meaning not removed.
        if (typeClickCounts.containsKey(entity.getType())) {
            Integer count = typeClickCounts.get(entity.getType());
            if (count != null) {
                clickCount = count;
            }
        }
        if (clickCount != 1 && entity.getShow() != 0) {
            if (floatIconLayout != null) {
                Map<String, String> params = new HashMap<>();
                // The route is added as JSON only when present; the same map is reused by the
                // click event.
                if (entity.getRoute() != null)
                    params.put("route", JsonUtils.toJson2(entity.getRoute()));
                StatUtil.onEvent(65011001, params);
                ImageLoader.loadImage(getActivity(), entity.getLogo_url(), 0, floatIconView);
                floatIconLayout.setVisibility(View.VISIBLE);
                floatIconLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatUtil.onEvent(53107001, params);
                        if ("old_friend".equals(entity.getType())) {
                            StatUtil.trackKeyValueEvent("publish_bubble_click");
                        }
                        // When login is needed and the user is logged out, the login screen opens
                        // instead. The icon stays visible and its type is not recorded, so it
                        // keeps showing.
                        if (entity.getNeed_login() == 1 && !ServerHandler.isLoggedIn()) {
                            RegisterAndLoginActivity.showActivity(getContext(), true, false);
                        } else {
                            UnifyJumpHandler.INS.jump(getActivity(), entity.getRoute(), true);
                            // A click_remove value of 1 stores the type with count 1. Later events
                            // with that type hide the icon for as long as this fragment instance
                            // lives.
                            if (entity.getClick_remove() == 1) {
                                floatIconLayout.setVisibility(View.GONE);
                                typeClickCounts.put(entity.getType(), 1);
                            }
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        } else {
            floatIconLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("AutoDispose")
    public final void scheduleGuideDialog() {
        if (Settings.getInstance().getNewUser() == 1 && Settings.getInstance().isUpMove()) {
            tipDisposable = Observable.interval(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(seconds -> {
                        // Every condition must still hold on the tick: a new user, upMove set, the
                        // activity not paused, the policy agreed, and the fragment added to a
                        // live, unfinished activity.
                        if (seconds == 14 && Settings.getInstance().getNewUser() == 1
                                && Settings.getInstance().isUpMove() && !((MainActivity) getActivity()).mIsOnPause
                                && MyPreference.INSTANCE.isAgreePolicy() && isAdded() && getActivity() != null
                                && !getActivity().isFinishing()) {
                            FullScreenDialog dialog = new FullScreenDialog(getActivity(), 2131952841);
                            View view = new GuideUpDownView(getActivity());
                            view.findViewById(R.id.root_view).setOnClickListener(v -> {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            });
                            dialog.setContentView(view);
                            dialog.show();
                            if (tipDisposable != null) {
                                tipDisposable.dispose();
                            }
                            // Clearing upMove makes later calls skip scheduling, so the guide
                            // shows at most once.
                            Settings.getInstance().setUpMove(false);
                            StatUtil.onEvent(52008002);
                        }
                        // Stops the timer after the single tick that matters, whether or not the
                        // dialog was shown.
                        if (seconds > 14) {
                            if (tipDisposable != null) {
                                tipDisposable.dispose();
                            }
                        }
                    });
            compositeDisposable.add(tipDisposable);
        }
    }

    /**
     * Sets each tab's full layer alpha to (range + offset) / range and its second layer alpha to
     * -offset / range, so the two always add up to 1. Example: range 200 and offset -50 give 0.75
     * and 0.25. Tabs without a custom view are skipped.
     */
    public final void updateTabAlpha(int totalScrollRange, int verticalOffset) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null || tab.getCustomView() == null)
                continue;
            View customView = tab.getCustomView();
            if (customView == null)
                continue;
            RelativeLayout allLayer = customView.findViewById(R.id.iv_main3_hot_loading_content_all_layer);
            RelativeLayout secondLayer = customView.findViewById(R.id.iv_main3_hot_loading_content_second_layer);
            allLayer.setAlpha((totalScrollRange + verticalOffset) * 1.0f / totalScrollRange);
            secondLayer.setAlpha(-verticalOffset * 1.0f / totalScrollRange);
        }
    }

    @Subscribe
    public void onSelectTabEvent(HotSelectEvent hotSelectEvent) {
        if (hotSelectEvent.type == null) {
            selectTab("hot", true);
        } else {
            selectTab(hotSelectEvent.type, true);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search button id opens a screen; every click is still tracked.
        switch (v.getId()) {
            case R.id.iv_hot_search:
                SearchNewActivity.showActivity(getContext(), 0);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            LogUtil.log("MainHome---", "MainHot4Fragment super onResume");
            super.onResume();
        }

        // The hint can arrive before any data is bound; pagerAdapter is then null and setupTabs
        // applies userVisible later.
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getCachedFragment(selectedTabIndex);
            if (fragment != null) {
                fragment.setUserVisibleHint(isVisibleToUser);
            }
        }

        LogUtil.log("MainHot4Fragment",
                "setUserVisibleHint, tabType = " + selectedTabType + ", tabIndex = " + selectedTabIndex);
        if (isVisibleToUser) {
            StatUtil.trackKeyValueEvent("tab_exp", new KeyValueEvent("tab_name", "home"),
                    new KeyValueEvent("sub_tab_name", "recommend"));
            // tell the fragment to update.
            if (pagerAdapter != null) {
                Fragment fragment = pagerAdapter.getCachedFragment(selectedTabIndex);
                if (fragment != null) {
                    if (fragment instanceof MainHot4SubFragment) {
                        ((MainHot4SubFragment) fragment).refreshFloatIcons();
                    } else if (fragment instanceof DoubleRowFlowFragment) {
                        ((DoubleRowFlowFragment) fragment).fetchFloatEventsIfValid();
                    } else if (fragment instanceof H5SubFragment) {
                        ((H5SubFragment) fragment).reloadIfTabMatches();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.log("MainHome---", "MainHot4Fragment onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.log("MainHome---", "MainHot4Fragment onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (tipDisposable != null) {
            tipDisposable.dispose();
        }
    }
}
