/*
 * Runs the home feed's tabbed page: a presenter loads feed data, and each successful load arrives
 * in onHotLoaded, which builds the title strip on a first load and then creates or updates one
 * child page per tab inside a shared container, leaving only the selected page visible. A tab can
 * be chosen by a title click, by a HotSelectEvent on the event bus, or by the tab type saved in
 * preferences. Each of these ends in findFragmentByType followed by hideAllFragments and show, or
 * in a presenter load when that page has no data yet. The presenter is created on the first
 * visible setUserVisibleHint call, and most load paths skip the request while it is still null.
 * The fragment also shows an optional activity entrance, passes location updates to its child
 * pages, and runs a one-time guide timer for new users.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.business.MainHot3Callback;
import app.business.MainHot3Presenter;
import app.util2.ImageLoader;
import app.util2.JsonUtils;

import cn.galvivo.bean.eventbus.ReceivedLocationEvent;
import cn.galvivo.consts.Settings;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.model.bean.MainHot3FragTitleBean;
import cn.galvivo.modules.main.model.bean.MainHot3SubParamBean;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.modules.main.ui.adapter.MainHot3FragmentTitleAdapter;
import cn.galvivo.modules.main.ui.dialog.FullScreenDialog;
import cn.galvivo.modules.main.ui.event.HotSelectEvent;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.GuideUpDownView;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.SettingPreference;
import cn.galvivo.utilcode.util.FragmentUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the title adapter's click listener, the presenter's result callback (onHotLoaded,
 * onError) and the child pages' load listener (load).
 */
public class MainHot3Fragment extends BaseFragment implements
        MainHot3FragmentTitleAdapter.TitleClickListener, MainHot3Callback, MainHot3SubFragment.LoadListener {

    /**
     * Stays null until the fragment first becomes visible and is cleared again in onDestroy, so
     * most callers check it before use.
     */
    public MainHot3Presenter presenter;
    public RelativeLayout contentLayout;
    public LinearLayout errorLayout;
    public RecyclerView titleRecyclerView;
    public TextView retryView;
    public Context context;
    public MainHot3FragmentTitleAdapter titleAdapter;
    /**
     * Child pages in the order they were created: a first load appends one page per tab in tab
     * order, and later loads append pages for types not yet present.
     */
    public List<MainHot3SubFragment> subFragments = new ArrayList<>();
    /**
     * Ensures the presenter is created only once, on the first visible call to setUserVisibleHint.
     */
    public boolean isFirstVisible = true;
    public boolean isVisibleToUser;
    //活动入口容器
    public FrameLayout activityContainer;
    public ImageView logoImage;
    //活动入口被点击移除后不再显示
    public boolean activityDismissed = false;


    /**
     * Index into the API tab list of the tab whose type equals tabType; it keeps its previous
     * value (0 at the start) when no tab matches, so the first tab is the default.
     */
    public int selectedTabIndex = 0;

    /**
     * Guide timer subscription; it is disposed when the guide is shown, after tick 14, or in
     * onDestroy.
     */
    public Disposable tickDisposable;

    /**
     * Type of the tab that should be selected: read from preferences in onCreateView, replaced by
     * selectTab, and used both to compute selectedTabIndex and to choose which page follows this
     * fragment's visibility.
     */
    public String tabType = "";

    /**
     * Scans every tab without breaking out, so when several tabs share tabType the last one wins;
     * null entries are skipped but still advance the index, matching the loop in initFragments.
     * Example: tabs [hot, near, hot] with tabType hot gives index 2.
     */
    public final void findSelectedTabIndex(MainHot3Bean hotBeanFromAPI) {
        List<MainHot3Bean.TabsBean> tabs = hotBeanFromAPI.getTabs();
        if (tabs == null || tabs.size() == 0) {
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            MainHot3Bean.TabsBean tabsBean = tabs.get(i);
            if (tabsBean == null) {
                continue;
            }
            if (tabsBean.getType() != null && tabsBean.getType().equals(tabType)) {
                selectedTabIndex = i;
            }
        }
    }

    /**
     * Linear search returning the first page whose type equals the given type, or null when the
     * list is empty or nothing matches; type must be non-null because equals is called on it.
     */
    public final MainHot3SubFragment findFragmentByType(String type) {
        LogUtil.debug("MainHot3Fragment---","findFragmentByType type = " + type);
        if (subFragments == null || subFragments.size() == 0) {
            return null;
        }
        for (int i = 0; i < subFragments.size(); i++) {
            MainHot3SubFragment fragment = subFragments.get(i);
            if (type.equals(fragment.getType())) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Hides every page and clears its visible hint, so a caller can then show exactly one page.
     */
    public final void hideAllFragments() {
        LogUtil.debug("MainHot3Fragment---","hideAllFragments");
        if (subFragments == null || subFragments.size() == 0) {
            return;
        }
        for (int i = 0; i < subFragments.size(); i++) {
            FragmentUtil.hide(subFragments.get(i));
            if (subFragments.get(i) != null) {
                subFragments.get(i).setUserVisibleHint(false);
            }
        }
    }

    /**
     * Has two modes. On a first load it builds a page for every tab, but only the page at
     * selectedTabIndex receives arguments with the loaded items, so the other pages start empty
     * and are filled by a presenter load when selected. On any other load it updates the page for
     * type, or creates it when absent, and makes that page the only visible one.
     */
    public final void initFragments(MainHot3Bean hotBeanFromAPI,
                               boolean isFirst,
                               boolean isRefresh,
                               boolean isLoadMore,
                               String type,
                               int page) {
        LogUtil.debug("MainHot3Fragment---","initFragments " + " isFirst = " + isFirst + " isRefresh = " + isRefresh + " isLoadMore = " + isLoadMore + " type =" + type + " page = " + page);
        List<MainHot3Bean.TabsBean> tabs = hotBeanFromAPI.getTabs();
        // With no tabs in the response, nothing is built or updated, even on a refresh or a
        // load-more.
        if (tabs == null || tabs.size() == 0) {
            return;
        }
        //首页：初始化所有的tab页对应的fragment
        if (isFirst) {
            for (int i = 0; i < tabs.size(); i++) {
                MainHot3SubFragment mainHot3SubFragment = new MainHot3SubFragment();
                MainHot3Bean.TabsBean tabsBean = tabs.get(i);
                //当前显示的Fragment
                if (i == selectedTabIndex) {
                    // All load parameters are serialized into one JSON string stored under the key
                    // param.
                    Bundle bundle = new Bundle();
                    MainHot3SubParamBean param = new MainHot3SubParamBean();
                    param.setItemsData(hotBeanFromAPI.getItems());
                    param.setFirst(isFirst);
                    param.setRefresh(isRefresh);
                    param.setLoadMore(isLoadMore);
                    param.setType(type);
                    param.setPage(page);
                    bundle.putString("param", JsonUtils.toJson2(param));
                    mainHot3SubFragment.setArguments(bundle);
                }
                // A null tab entry still gets a page, with a null type, so page positions stay
                // aligned with tab indices; findFragmentByType never matches such a page.
                mainHot3SubFragment.setType(tabsBean != null ? tabsBean.getType() : null);
                SettingPreference pref = SettingPreference.INSTANCE;
                // Coordinates come from the last stored values, defaulting to 0 when none are
                // stored; onMessageEvent overwrites them on later location updates.
                mainHot3SubFragment.setLatitude(pref.getAttributeFloat("latitude", 0f).doubleValue());
                mainHot3SubFragment.setLongitude(pref.getAttributeFloat("longitude", 0f).doubleValue());
                mainHot3SubFragment.setLoadListener(this);
                subFragments.add(mainHot3SubFragment);
                FragmentUtil.add(getChildFragmentManager(), mainHot3SubFragment, R.id.sub_fragment_container);
            }
            // Pages were appended in tab order, so when the list started empty, selectedTabIndex
            // picks the page of the selected tab.
            MainHot3SubFragment mainHot3SubFragment = subFragments.get(selectedTabIndex);
            // Hiding all pages and then showing one leaves exactly the selected page visible with
            // its hint set.
            hideAllFragments();
            FragmentUtil.show(mainHot3SubFragment);
            mainHot3SubFragment.setUserVisibleHint(true);
        }
        //下拉刷新，加载更多：只改变当着tab的数据
        else {
            // A page created here is added to subFragments and to the child fragment manager,
            // so findFragmentByType will find it later.
            MainHot3SubFragment mainHot3SubFragment = findFragmentByType(type);
            if (mainHot3SubFragment == null) {
                LogUtil.debug("MainHot3Fragment---","initFragments " + " fragment == null " + "isFirst " + isFirst);
                // Unlike pages built on a first load, a page created here is given no stored
                // coordinates.
                mainHot3SubFragment = new MainHot3SubFragment();
                Bundle bundle = new Bundle();
                MainHot3SubParamBean param = new MainHot3SubParamBean();
                param.setItemsData(hotBeanFromAPI.getItems());
                param.setFirst(isFirst);
                param.setRefresh(isRefresh);
                param.setLoadMore(isLoadMore);
                param.setType(type);
                param.setPage(page);
                bundle.putString("param", JsonUtils.toJson2(param));
                mainHot3SubFragment.setArguments(bundle);
                mainHot3SubFragment.setType(type);
                mainHot3SubFragment.setLoadListener(this);
                subFragments.add(mainHot3SubFragment);
                FragmentUtil.add(getChildFragmentManager(), mainHot3SubFragment, R.id.sub_fragment_container);
            } else {
                LogUtil.debug("MainHot3Fragment---","initFragments " + " fragment != null " + "isFirst " + isFirst);
                // An existing page is not rebuilt; the new items and the refresh, load-more and
                // page values are passed to updateItems instead.
                mainHot3SubFragment.updateItems(hotBeanFromAPI.getItems(),isFirst,isRefresh,isLoadMore,page,type);
            }
            hideAllFragments();
            FragmentUtil.show(mainHot3SubFragment);
            mainHot3SubFragment.setUserVisibleHint(true);
        }
    }


    /**
     * Creates a new adapter on every call, which is why onHotLoaded calls it only on first loads.
     * Null tabs get no title, so a title's adapter position can be lower than its tab index, while
     * the selected flag is still compared against the tab index i. Selection flags are set only
     * when isFirst is true.
     */
    public final void initTabs(MainHot3Bean hotBeanFromAPI,
                          boolean isFirst,
                          boolean isRefresh,
                          boolean isLoadMore,
                          String type,
                          int page) {
        LogUtil.debug("MainHot3Fragment---","initTabs " + " isFirst = " + isFirst + " isRefresh = " + isRefresh + " isLoadMore = " + isLoadMore + " type =" + type + " page = " + page);
        //初始化Tab栏
        titleAdapter = new MainHot3FragmentTitleAdapter();
        titleAdapter.setClickListener(this);
        titleRecyclerView.setLayoutManager(new MyLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        List<MainHot3Bean.TabsBean> tabs = hotBeanFromAPI.getTabs();
        if (tabs != null && tabs.size() != 0) {
            ArrayList<MainHot3FragTitleBean> titles = new ArrayList<>();
            for (int i = 0; i < tabs.size(); i++) {
                MainHot3Bean.TabsBean tabsBean = tabs.get(i);
                if (tabsBean == null) {
                    continue;
                }
                //标题title
                MainHot3FragTitleBean mainHot3FragTitleBean = new MainHot3FragTitleBean();
                mainHot3FragTitleBean.setTabs(tabsBean);
                // The image-tab flag comes from the response as a whole and applies to every title
                // alike.
                if (hotBeanFromAPI.getIs_show_img_tab() == 1) {
                    mainHot3FragTitleBean.setShowImage(true);
                } else {
                    mainHot3FragTitleBean.setShowImage(false);
                }
                if (isFirst) {
                    if (i == selectedTabIndex) {
                        mainHot3FragTitleBean.setSelected(true);
                    } else {
                        mainHot3FragTitleBean.setSelected(false);
                    }
                }
                titles.add(mainHot3FragTitleBean);
            }
            //添加到适配器
            titleAdapter.replaceData(titles);
        }
        // The adapter is attached even when there are no tabs, which leaves the strip empty.
        titleRecyclerView.setAdapter(titleAdapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so tab-selection and location events reach the
        // fragment for its whole lifetime, including before the view exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131559253, container, false);
        // The saved tab type decides which tab findSelectedTabIndex selects on the first load.
        tabType = MyPreference.INSTANCE.getBeforeLoginTabType();
        context = getContext();
        contentLayout = view.findViewById(R.id.contentLayout);
        errorLayout = view.findViewById(R.id.error_layout);
        titleRecyclerView = view.findViewById(R.id.title_recycle_view);
        retryView = view.findViewById(R.id.retryView);
        activityContainer = view.findViewById(R.id.activity_container);
        logoImage = view.findViewById(R.id.logo_image);

        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Retry reloads the hot type at page 0 as a pull-to-refresh and swaps the error
                // layout back for the content layout at once, without waiting for the result.
                presenter.loadHot(true, false, false, "hot", 0);
                if (errorLayout.getVisibility() == View.VISIBLE) {
                    errorLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return view;
    }

    /**
     * The entrance is shown only when the response has an activity with show equal to 1 and it has
     * not been dismissed in this fragment instance; otherwise the container is hidden. The
     * exposure event is sent on every load that shows the entrance, and props is built once and
     * reused by the click event.
     */
    public final void showActivityEntrance(MainHot3Bean bean) {
        if (bean == null || bean.getActivity() == null || bean.getActivity().getShow() != 1 || activityDismissed) {
            activityContainer.setVisibility(View.GONE);
            return;
        }
        activityContainer.setVisibility(View.VISIBLE);
        final Map props = new HashMap();
        if (bean.getActivity().getRoute() != null) {
            props.put("route", JsonUtils.toJson2(bean.getActivity().getRoute()));
        }
        StatUtil.onEvent(65011001, props);
        ImageLoader.loadImageWithDefaults(getActivity(), bean.getActivity().getLogo_url(), 0, logoImage);
        // Each call replaces the listener, so a click uses the activity from the most recent load
        // that showed the entrance.
        activityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // When click_remove is 1 the entrance hides, and activityDismissed stops later
                // loads from showing it again.
                if (bean.getActivity().getClick_remove() == 1) {
                    activityContainer.setVisibility(View.GONE);
                    activityDismissed = true;
                }
                UnifyJumpHandler.INS.jump(getActivity(), bean.getActivity().getRoute(), true);
                // 数据统计
                StatUtil.onEvent(53107001, props);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle saveInstanceState) {
        super.onViewCreated(view, saveInstanceState);
        // The guide timer is started each time the view is created, subject to the checks inside
        // startGuideTimer.
        startGuideTimer();
    }


    /**
     * 启动上下滑动提示
     */
    @SuppressLint("AutoDispose")
    public final void startGuideTimer() {
        // Only new users whose up-move guide is still pending get a timer at all.
        if (Settings.getInstance().getNewUser() == 1 && Settings.getInstance().isUpMove()) {
            tickDisposable = Observable
                    .interval(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // interval emits 0 after one second and then counts up once per
                            // second, so tick 14 arrives about fifteen seconds after the start.
                            // The conditions are checked again at that tick because the flags, the
                            // pause state and policy agreement can change in the meantime.
                            // getActivity() is cast to MainActivity, so the host must be that
                            // activity.
                            if (aLong.intValue() == 14 && Settings.getInstance().getNewUser() == 1 && Settings.getInstance().isUpMove() && !((MainActivity) getActivity()).mIsOnPause && MyPreference.INSTANCE.isAgreePolicy()) {
                                if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                                    final FullScreenDialog fullScreenDialog = new FullScreenDialog(getActivity(), 2131952841);
                                    GuideUpDownView layout = new GuideUpDownView(getActivity());
                                    View rootView = layout.findViewById(R.id.root_view);
                                    rootView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        @SensorsDataInstrumented
                                        public void onClick(View v) {
                                            if (fullScreenDialog != null && fullScreenDialog.isShowing()) {
                                                fullScreenDialog.dismiss();
                                            }
                                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                        }
                                    });
                                    fullScreenDialog.setContentView(layout);
                                    fullScreenDialog.show();
                                    if (tickDisposable != null) {
                                        tickDisposable.dispose();
                                    }
                                    // Clearing the flag makes the guide one-time, because later
                                    // timers fail the check in startGuideTimer.
                                    Settings.getInstance().setUpMove(false);
                                    StatUtil.onEvent(52008002);
                                }
                            }
                            // After tick 14 the timer stops whether or not the guide appeared, for
                            // example when the activity was paused at tick 14.
                            if (aLong.intValue() > 14) {
                                if (tickDisposable != null) {
                                    tickDisposable.dispose();
                                }
                            }
                        }
                    });
            compositeDisposable.add(tickDisposable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Besides unregistering, this disposes the timer and releases the presenter;
        // setUserVisibleHint will not create a new presenter once isFirstVisible is false.
        EventBus.getDefault().unregister(this);
        if (tickDisposable != null) {
            tickDisposable.dispose();
        }
        if (presenter != null) {
            presenter.onDestroy();
            presenter = null;
        }
    }


    //定位成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReceivedLocationEvent event) {
        // Pushes the new coordinates to every existing page, including pages that were created
        // without stored coordinates.
        if (event.tMapLocation != null) {
            if (subFragments != null){
                for (MainHot3SubFragment subFragment : subFragments) {
                    subFragment.setLatitude(event.tMapLocation.getLatitude());
                    subFragment.setLongitude(event.tMapLocation.getLongitude());
                }
            }
        }
    }

    @Override
    public void onError(String error) {
        // Swaps the content layout for the error layout, where retryView starts a new load.
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Static accessors that read or write the fragment's fields through a fragment reference.
     */
    public static MainHot3Presenter getPresenter(MainHot3Fragment fragment) {
        return fragment.presenter;
    }

    public static LinearLayout getErrorLayout(MainHot3Fragment fragment) {
        return fragment.errorLayout;
    }

    public static RelativeLayout getContentLayout(MainHot3Fragment fragment) {
        return fragment.contentLayout;
    }

    public static FrameLayout getActivityContainer(MainHot3Fragment fragment) {
        return fragment.activityContainer;
    }

    /**
     * Returns the value it just assigned.
     */
    public static boolean setActivityDismissed(MainHot3Fragment fragment, boolean b) {
        return fragment.activityDismissed = b;
    }

    @Override
    public void onTabClick(MainHot3FragTitleBean item, int positon) {
        handleTitleTabSelect(item, positon);
    }

    /**
     * Highlights the clicked title by type and saves that type as the preferred tab in
     * preferences, but does not change the tabType field, unlike selectTab. If the page for that
     * type already has data it is shown; otherwise the presenter is asked to load that type at
     * page 0, and the page stays hidden until a result arrives.
     */
    public void handleTitleTabSelect(MainHot3FragTitleBean item, int positon) {
        LogUtil.debug("MainHot3Fragment---","onTitleTabSelect item = " + item + "positon = " + positon);
        Map<String, String> props = new HashMap();
        props.put("channelType", item.getTabs().getType());
        StatUtil.onEvent(52805007, props);
        if (titleAdapter != null) {
            List<MainHot3FragTitleBean> datas = titleAdapter.getData();
            if (datas.size() != 0) {
                for (int i = 0; i < datas.size(); i++) {
                    MainHot3FragTitleBean tempItem = datas.get(i);
                    if (item.getTabs().getType().equals(tempItem.getTabs().getType())) {
                        //实现当前的Title高亮
                        tempItem.setSelected(true);
                        //保存到MyPreferences
                        MyPreference.INSTANCE.setBeforeLoginTabType(tempItem.getTabs().getType());
                    } else {
                        tempItem.setSelected(false);
                    }
                }
                titleAdapter.replaceData(datas);
            }
        }
        // Null when no page matches the type, in which case the click only updates the titles and
        // the saved preference.
        MainHot3SubFragment selectedFragment = findFragmentByType(item.getTabs().getType());
        if (selectedFragment != null) {
            if (selectedFragment.hasData()) {
                hideAllFragments();
                FragmentUtil.show(selectedFragment);
                selectedFragment.setUserVisibleHint(true);
            } else {
                if (presenter != null) {
                    presenter.loadHot(false, false, false, selectedFragment.getType(),0);
                }
            }
        }
    }

    @Override
    public void load(boolean pulltoRefresh, boolean first, boolean showProgress, int page,String type) {
        if (presenter != null) {
            presenter.loadHot(pulltoRefresh, first, showProgress, type,page);
        }
    }

    @Subscribe
    public void onSelectTabEvent(HotSelectEvent event) {
        // A null type falls back to the hot tab.
        String type = event.type;
        if (type == null) {
            selectTab("hot", true);
        } else {
            selectTab(type, true);
        }
    }

    /**
     * Stores type as the wanted tab even when no title or page matches yet, so
     * findSelectedTabIndex applies it on the next first load. When the page has data it is shown
     * and, if loadData is set, reloaded at page 0 with the second flag true. When the page has no
     * data it is loaded instead, and loadData is ignored.
     */
    public void selectTab(String type, boolean loadData) {
        if (type == null) {
            return;
        }
        tabType = type;
        if (titleAdapter != null) {
            List<MainHot3FragTitleBean> datas = titleAdapter.getData();
            if (datas.size() != 0) {
                for (int i = 0; i < datas.size(); i++) {
                    MainHot3FragTitleBean tempItem = datas.get(i);
                    if (tabType.equals(tempItem.getTabs().getType())) {
                        tempItem.setSelected(true);
                    } else {
                        tempItem.setSelected(false);
                    }
                }
                titleAdapter.replaceData(datas);
            }
        }
        LogUtil.debug("MainHot3Fragment---","onTitleTabSelect, fragments.size() = " + subFragments.size());
        MainHot3SubFragment selectedFragment = findFragmentByType(type);
        if (selectedFragment != null) {
            if (selectedFragment.hasData()) {
                hideAllFragments();
                FragmentUtil.show(selectedFragment);
                selectedFragment.setUserVisibleHint(true);
                if (loadData) {
                    if (presenter != null) {
                        presenter.loadHot(false, true, false, type,0);
                    }
                }
            } else {
                if (presenter != null) {
                    presenter.loadHot(false, false, false, selectedFragment.getType(),0);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Calling super.onResume runs the base resume handling again when the fragment becomes
        // visible while already resumed. Visibility is then forwarded to the page for tabType,
        // which is read from preferences when empty. On the first visible call the presenter is
        // created with page 0 and tabType, and init is called on it.
        this.isVisibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            super.onResume();
        }
        if (TextUtils.isEmpty(tabType)){
            tabType = MyPreference.INSTANCE.getBeforeLoginTabType();
        }
        MainHot3SubFragment fragment = findFragmentByType(tabType);
        if (fragment != null){
            fragment.setUserVisibleHint(isVisibleToUser);
        }
        LogUtil.debug("MainHot3Fragment---","setUserVisibleHint, tabType = " + tabType + ", isVisibleToUser = " + isVisibleToUser);
        //进入首页：请求服务器数据
        if (isVisibleToUser) {
            if (isFirstVisible) {
                presenter = new MainHot3Presenter();
                presenter.setListener(this);
                presenter.setPage(0);
                presenter.setType(tabType);
                presenter.init();
                isFirstVisible = false;
            }
            // The exposure event fires on every visible call, not only the first.
            StatUtil.trackKeyValueEvent("tab_exp", new KeyValueEvent("tab_name", "home"), new KeyValueEvent("sub_tab_name", "recommend"));
        }
    }


    /**
     * 数据加载成功后处理UI
     *
     * @param hotBeanFromAPI mainHotBean
     * @param isFirst        第一次预加载数据
     * @param isRefresh      下拉刷新
     * @param isLoadMore     加载更多
     * @param type           相应的fragment标识
     * @param page           页数
     */
    @Override
    public void onHotLoaded(MainHot3Bean hotBeanFromAPI,
                            boolean isFirst,
                            boolean isRefresh,
                            boolean isLoadMore,
                            String type,
                            int page) {
        LogUtil.debug("MainHot3Fragment---","onSuccess  isFirst = " + isFirst + " isRefresh = " + isRefresh + " isLoadMore = " + isLoadMore + " type =" + type + " page = " + page);
        // The channel event counts every page-0 result for a type, whether it comes from a first
        // load, a refresh or a tab switch.
        if (page == 0) {
            Map<String, String> props = new HashMap();
            props.put("channelType", type);
            StatUtil.onEvent(52805001, props);
        }
        // Only the value 0 hides the title strip; any other value shows it.
        if (hotBeanFromAPI.getIs_show_sub_tab() == 0) {
            titleRecyclerView.setVisibility(View.GONE);
        } else {
            titleRecyclerView.setVisibility(View.VISIBLE);
        }
        //UI处理
        findSelectedTabIndex(hotBeanFromAPI);
        // selectedTabIndex has just been recomputed from tabType, and both initTabs and
        // initFragments read it. Tabs are built only on a first load; later loads keep the
        // existing adapter and its selection.
        if (isFirst){
            initTabs( hotBeanFromAPI,  isFirst,  isRefresh,  isLoadMore,  type,  page);
        }
        initFragments( hotBeanFromAPI,  isFirst,  isRefresh,  isLoadMore,  type,  page);
        // This shows the whole content layout after every successful load, including the area
        // around the child pages.
        contentLayout.setVisibility(View.VISIBLE);
        // Evaluated on every successful load, so a later response can hide the entrance again.
        showActivityEntrance(hotBeanFromAPI);
    }
}
