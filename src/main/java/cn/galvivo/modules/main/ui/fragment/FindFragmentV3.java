/*
 * Shows a discovery screen made of a collapsible header with optional sections (banner pager, icon
 * row, school row, up to two topic rows, group pager) above a two-column staggered feed, all
 * filled from one page response. After the view is created, initViews wires the widgets and
 * initLocation starts a Baidu location client. The first time the fragment becomes visible,
 * loadFeed requests page 0; pull-to-refresh goes through loadData, which guards against
 * overlapping requests. bindPage takes a page response, replaces or appends the feed items, and
 * rebinds every header section, each binder hiding its section when its data is null or empty. The
 * banner and group pagers auto-scroll, and lifecycle callbacks and event-bus messages stop or
 * restart them through setAutoScroll, gated by autoScrollEnabled.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.FindBannerBeanV3;
import cn.galvivo.bean.FindContentBean;
import cn.galvivo.bean.FindGroupBeanV3;
import cn.galvivo.bean.FindIconBean;
import cn.galvivo.bean.FindPageEntityV3;
import cn.galvivo.bean.FindSchoolBean;
import cn.galvivo.bean.FindTopicBeanV3;
import cn.galvivo.bean.FindVideoBean;
import cn.galvivo.bean.NewFindBean;
import app.config.AppConfig;
import cn.galvivo.modules.group.activity.GroupListActivity;
import cn.galvivo.modules.main.model.bean.event.RefreshBannerEvent;
import cn.galvivo.modules.main.model.bean.event.RefreshFindTalentEvent;
import cn.galvivo.modules.main.ui.adapter.FindFeedAdapter;
import cn.galvivo.modules.main.ui.adapter.IconAdapter;
import cn.galvivo.modules.main.ui.adapter.SchoolAdapter;
import cn.galvivo.modules.main.ui.adapter.TopicAdapter;
import cn.galvivo.modules.main.ui.views.VerticalSwipeRefreshLayout;
import cn.galvivo.net.ServerHandler;
import api.ApiClient;
import cn.galvivo.net.retrofit.ResponseTransformer;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CountFormatter;
import app.util2.ImageLoader;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import analytics2.StatUtil;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFragmentV3 extends BaseFragment implements View.OnClickListener {


    final static String TAG = FindFragmentV3.class.getSimpleName();
    private View errorView;

    private View emptyView;
    private RecyclerView feedRecycler;
    private View rootView;
    private View loadingView;
    private View contentView;
    VerticalSwipeRefreshLayout refreshLayout;
    /**
     * The header widgets from here on are looked up lazily by the bind methods while their field
     * is null, and onDestroyView sets them back to null, so a recreated view has them found again
     * in its new layout.
     */
    private RecyclerView iconRecycler;

    private RecyclerView schoolRecycler;
    private RecyclerView topicRecycler1;
    private RecyclerView topicRecycler2;

    AutoScrollViewPager bannerPager;
    private AutoScrollViewPager groupPager;

    FindFeedAdapter feedAdapter;
    /**
     * Set by bindTopic even before its emptiness check. onClick reads entries 0 and 1 for the
     * topic id it tracks, so those clicks use whatever list was bound last.
     */
    private List<FindTopicBeanV3.TopicData> topicList;
    private FindGroupBeanV3.GroupData leftGroup;
    private FindGroupBeanV3.GroupData rightGroup;
    private AppBarLayout appBarLayout;
    /**
     * Stays true until the fragment is first shown to the user, so the page-0 request in
     * setUserVisibleHint runs once per fragment instance; later loads come from pull-to-refresh or
     * the retry button.
     */
    private boolean needLoad = true;
    /**
     * One decoration instance, built with this fragment, is shared by the icon, school and both
     * topic recyclers. Each recycler gets it only once, because it is added inside the one-time
     * lookup done while the recycler field is null.
     */
    private RecyclerView.ItemDecoration itemDecoration = new SpacingDecoration(this);
    /**
     * Guards loadData: a call made while this is true returns at once, so a pull-to-refresh during
     * a load is ignored. loadData sets it before sending the request; loadFeed neither reads nor
     * sets it.
     */
    boolean loading = false;
    /**
     * The client and listener are kept in fields so that onDestroyView can unregister that same
     * listener and stop the client.
     */
    LocationClient locationClient;
    private BDLocationListener locationListener;

    /**
     * Both start at 0.0: the chained assignment sets latitude to 0.0 and then gives longitude the
     * same value. trackItem sends them as strings, e.g. "0.0" for the start value.
     */
    Double latitude, longitude = latitude = 0.0d;
    /**
     * Feed page counter; pull-to-refresh resets it to 0 before it requests page 0.
     */
    int currentPage = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView because initViews looks up every widget from it; attachToRoot is false
        // because the fragment manager adds the returned view to the container itself.
        rootView = inflater.inflate(R.layout.fragment_find, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bannerPager != null) {
            bannerPager.clearOnPageChangeListeners();
        }
        // The client is created and started in onViewCreated, so it is unregistered and stopped
        // here each time the view goes away; a new one is made for the next view.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        bannerPager = null;
        groupPager = null;
        iconRecycler = null;
        schoolRecycler = null;
        topicRecycler1 = null;
        topicRecycler2 = null;
    }
    private void initLocation() {
        // Options are applied before the listener is registered and before start, so the first fix
        // already uses them.
        locationClient = new LocationClient(getContext());
        setLocationOption();
        locationListener = new FindLocationListener(this);
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }

    /**
     * 设置相关参数
     */
    private void setLocationOption() {
        // Requests high-accuracy mode with GPS turned on, results in bd09ll coordinates, and
        // address lookup.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度，默认值gcj02
        option.setIsNeedAddress(true);//是否需要地址，默认为false

        option.setIgnoreKillProcess(false);
        option.setEnableSimulateGps(false);

        option.setOpenGps(true);
        locationClient.setLocOption(option);
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.refresh_find_frag);
        errorView = rootView.findViewById(R.id.error_view);
        emptyView = rootView.findViewById(R.id.empty_view);
        loadingView = rootView.findViewById(R.id.load_view);
        feedRecycler = (RecyclerView) rootView.findViewById(R.id.feed_recycler_view);
        // Two vertical columns; items keep their own heights, so the columns can end at different
        // lengths.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        feedRecycler.setLayoutManager(layoutManager);
        feedAdapter = new FindFeedAdapter(getActivity(), new ArrayList<>());
        contentView = rootView.findViewById(R.id.content_view);
        feedRecycler.setAdapter(feedAdapter);
        // Keeps up to 100 scrolled-off item views that can come back without being rebound,
        // instead of sending them to the shared recycled pool.
        feedRecycler.setItemViewCacheSize(100);
        feedAdapter.setOnItemChildClickListener(itemChildClickListener);
        feedRecycler.addItemDecoration(new GridSpacingDecoration(this, AppUtil.dp2px(8.0F)));
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_tags);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Pull-to-refresh is allowed only while the app bar offset is 0, that is, fully
                // expanded. Any collapse, e.g. an offset of -40, disables it, so a refresh can
                // start only from the top of the header.
                if (verticalOffset == 0)
                    refreshLayout.setEnabled(true);
                else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        feedRecycler.addOnScrollListener(new FeedScrollListener(this, layoutManager));

        // Ignored while a load is running; otherwise the page counter restarts at 0 and page 0 is
        // requested with isRefresh true.
        refreshLayout.setOnRefreshListener(() -> {
            if (!loading) {
                currentPage = 0;
                loadData(0, true);
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews must run first: it creates feedAdapter, which onResume uses, and every widget
        // that the binders and showErrorView reach through contentView and the state views.
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(autoScrollEnabled)
            setAutoScroll(true);
        // On every resume the feed reads again the like state of the card last opened; header
        // auto-scroll is restarted only when autoScrollEnabled is true.
        feedAdapter.refreshLikes(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both pagers regardless of autoScrollEnabled; onResume restarts them only when that
        // flag is set.
        setAutoScroll(false);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The flag is recorded first. The first call with true sends the page-0 request and clears
        // needLoad, and later calls trigger no load.
        visibleToUser = isVisibleToUser;
        if (isVisibleToUser && isResumed()) {
            super.onResume();
        }
        if (isVisibleToUser) {
            if (needLoad) {// first time visible: load the page once
                loadFeed(0);
                needLoad = false;
            }
        }
    }


    private void loadFeed(int page) {
        // First-page load, used on first visibility and by the retry button. Unlike loadData, it
        // neither checks nor sets loading, and its result goes to FirstPageSubscriber.
        ApiClient.getInstance().getApiService().getFindPage(page)
                .compose(new ResponseTransformer<>())
                .subscribe(new FirstPageSubscriber(this));

    }


    @Override
    public void onClick(View v) {
        // Group cards carry two tags: the plain tag holds the route map passed to
        // UnifyJumpHandler, and the keyed tag holds the group id used for tracking. The other
        // buttons carry only the route in their plain tag, set by the bind methods.
        if(v.getId() == R.id.first_item_root){
            Map<String, String> properties = new HashMap<>();
            // The group id tracked here is the one stored on the clicked card itself.
            properties.put("groupId", (String) v.getTag(R.id.first_item_root));
            UnifyJumpHandler.INS.jump(getActivity(), (Map) v.getTag(), false);
            StatUtil.onEvent(53301022, properties);

        }else if(v.getId() == R.id.second_item_root){
            Map<String, String> properties = new HashMap<>();
            properties.put("groupId", (String) v.getTag(R.id.second_item_root));
            UnifyJumpHandler.INS.jump(getActivity(), (Map) v.getTag(), false);
            StatUtil.onEvent(53301022, properties);

        }else if (v.getId() == R.id.layout_find_all_group) {
            GroupListActivity.showActivity(getActivity(), false);
            StatUtil.onEvent(52805020);
        } else if (v.getId() == R.id.button_refresh){
            // Retry from the error view: the loading view is shown again before page 0 is
            // requested, and bindPage hides both the loading and error views once data arrives.
            loadingView.setVisibility(View.VISIBLE);
            loadFeed(0);
        } else if(v.getId()==R.id.tv_change_group){
            UnifyJumpHandler.INS.jump(getActivity(), (Map) v.getTag(), false);
            StatUtil.onEvent(52805021);
        } else if (v.getId()==R.id.btn_more_school){
            UnifyJumpHandler.INS.jump(getActivity(), (Map) v.getTag(), false);
            StatUtil.onEvent(53301006);
        } else if(v.getId()==R.id.tv_topic_change){
            UnifyJumpHandler.INS.jump(getActivity(), (Map) v.getTag(), false);
            StatUtil.onEvent(53301020);
        } else if(v.getId()==R.id.tv_more_down){
            UnifyJumpHandler.INS.jump(getActivity(), (Map) v.getTag(), false);
            StatUtil.onEvent(53108002);
        } else if(v.getId()==R.id.tv_more_topic_1){
            UnifyJumpHandler.INS.jump(getActivity(), (Map) v.getTag(), false);
            StatUtil.onEvent(53301014);
        } else if(v.getId()==R.id.tv_topic_title_1){
            // Topic titles track the id of entry 0 or entry 1 of the last bound topicList;
            // bindTopic shows title 2 only when the list has at least two entries.
            Map<String, String> map = new HashMap<>();
            map.put("topicId", topicList.get(0).topicSummary.id);
            UnifyJumpHandler.INS.jump(getActivity(), (Map) v.getTag(), false);
            StatUtil.onEvent(53301015, map);
        } else if(v.getId()==R.id.tv_topic_title_2){
            Map<String, String> map = new HashMap<>();
            map.put("topicId", topicList.get(1).topicSummary.id);
            UnifyJumpHandler.INS.jump(getActivity(), (Map) v.getTag(), false);
            StatUtil.onEvent(53301015, map);
        }
    }



    /**
     * Records whether auto-scroll was last started or stopped. setAutoScroll sets it, and so do
     * bindBanner and bindGroup when they start a pager.
     */
    boolean autoScrollRunning = false;
    /**
     * Public switch that onResume and both event handlers check before restarting. The stop paths
     * ignore it, so stopping always goes through.
     */
    public boolean autoScrollEnabled = true;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshFindTalentEvent event){
        // A refresh event restarts the pagers only if autoScrollEnabled; any other event stops
        // them.
        if(event.isRefresh()){
            if(autoScrollEnabled) setAutoScroll(true);
        }else{
            setAutoScroll(false);

        }
    }

    /**
     * When starting, the group pager resumes only if the last bound group list had more than two
     * entries, and the banner resumes whenever it exists; the arguments are the delays before the
     * first step, 1 s for the group pager and 2 s for the banner. When stopping, every pager that
     * exists is halted. The null checks cover the time before the first bind and after
     * onDestroyView.
     */
    final void setAutoScroll(boolean isStart) {
        if (isStart) {
            autoScrollRunning = true;
            if (groupPager != null && groupScrollable)
                groupPager.startAutoScroll(1000);
            if (bannerPager != null)
                bannerPager.startAutoScroll(2000);
        } else{
            autoScrollRunning = false;
            if (groupPager != null)
                groupPager.stopAutoScroll();
            if (bannerPager != null)
                bannerPager.stopAutoScroll();
        }
    }

    /**
     * Switches to the error state: hides the loading and empty views, shows the error view, and
     * wires its retry button to onClick, which requests page 0 again.
     */
    final void showErrorView() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.findViewById(R.id.button_refresh).setOnClickListener(this);
    }


   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onMessageEvent(RefreshBannerEvent event){
        // Position 0 restarts auto-scroll only when autoScrollEnabled is set and the stored main
        // page index is 2 for a logged-in user, or 1 otherwise. Any other position stops it.
        if (event.getPosition() == 0){
            int index = MyPreference.INSTANCE.getMainPageIndex();
            if (ServerHandler.isLoggedIn()){
                if (index == 2 && autoScrollEnabled){
                    setAutoScroll(true);
                }
            }else {
                if (index == 1 && autoScrollEnabled) {
                    setAutoScroll(true);
                }
            }
        } else {
            setAutoScroll(false);
        }
    }

    /**
     * Returns the largest entry, e.g. {4, 9} gives 9; an empty array gives Integer.MIN_VALUE.
     */
    int findMax(int[] positions) {
        int max = Integer.MIN_VALUE;
        for (int i : positions) {
            if (i > max) {
                max = i;
            }
        }
        return max;
    }

    /**
     * Paged load: it drops the call if a load is already running, otherwise it marks loading and
     * sends the request, with RefreshSubscriber carrying isRefresh.
     */
    void loadData(int page,boolean isRefresh) {
            if(loading) return;
            LogUtil.log(TAG + "---", "refreshData");
            loading = true;
        ApiClient.getInstance().getApiService().getFindPage(page)
                .compose(new ResponseTransformer<>())
                .subscribe(new RefreshSubscriber(this, isRefresh));

    }





    /**
     * True only when the last bound group list had more than two entries, which is when the group
     * pager has endless pages; setAutoScroll restarts the group pager only in that case.
     */
    private boolean groupScrollable = false;

    /**
     * Returns whether the banner section is shown. A null bean or an empty list hides the
     * container and returns false.
     */
    private boolean bindBanner(FindBannerBeanV3 bannerBean) {
        FrameLayout frameLayout = contentView.findViewById(R.id.ll_banner);
        if (bannerBean == null) {
            frameLayout.setVisibility(View.GONE);
            return false;
        }
        List<FindBannerBeanV3.BannerData> bannerList = bannerBean.getBannerList();
        if (bannerList == null || bannerList.size() == 0) {
            frameLayout.setVisibility(View.GONE);
            return false;
        }
        int size = bannerList.size();
        // Listeners from an earlier bind are removed first, because the size > 1 branch adds a new
        // page change listener on every bind.
        if(bannerPager != null){
            bannerPager.clearOnPageChangeListeners();
        }
        frameLayout.setVisibility(View.VISIBLE);

        LinearLayout dotsLayout = (LinearLayout) contentView.findViewById(R.id.layout_banner_dots);
        // One-time setup for each view. The container height is width * 95 / 343 in integer math,
        // e.g. a 1029 px wide container gets 97755 / 343 = 285 px. The pager keeps 10 pages on
        // each side, steps every 4 s, slows each slide by a factor of 4 and stops when touched.
        if (bannerPager == null){
            LogUtil.log(TAG, "showBannerView , getWidth = " + frameLayout.getWidth());
            frameLayout.getLayoutParams().height = Double.valueOf(frameLayout.getWidth() * 95 / 343).intValue();
            frameLayout.setLayoutParams(frameLayout.getLayoutParams());
            bannerPager = (AutoScrollViewPager) contentView.findViewById(R.id.viewpager_banner);
            bannerPager.setOffscreenPageLimit(10);
            bannerPager.setInterval(4000);
            bannerPager.setScrollDurationFactor(4);
            bannerPager.setStopScrollWhenTouch(true);
        }
        // A new adapter is set on every bind, and the pager rewinds to page 0.
        BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(bannerList);
        bannerPager.setAdapter(pagerAdapter);
        bannerPager.setCurrentItem(0);

        // With more than one banner, one dot is inflated per banner, and the dot at currentItem %
        // size, here 0, uses the selected layout; e.g. 3 banners give selected, normal, normal.
        // Auto-scroll then starts after a 4 s delay.
        if (size > 1) {
            dotsLayout.setVisibility(View.VISIBLE);
            bannerPager.addOnPageChangeListener(new BannerPageChangeListener(this,dotsLayout, size, pagerAdapter));
            dotsLayout.removeAllViews();
            for (int i = 0; i < size; i++) {
                dotsLayout.addView(i == (bannerPager.getCurrentItem() % size) ? getLayoutInflater().inflate(R.layout.item_dot_banner_selected, dotsLayout, false):
                        getLayoutInflater().inflate(R.layout.item_dot_banner_normal, dotsLayout, false));
            }

            autoScrollRunning = true;
            bannerPager.startAutoScroll(4000);
        } else {
            dotsLayout.setVisibility(View.GONE);
        }
        // 广告埋点
        JSONObject object = new JSONObject();
        // Display tracking sends only the first banner's route, at position 0, once per bind.
        try {
            object.put("route", bannerList.get(0).route);
            object.put("position", "0");

            StatUtil.onEvent(53301001, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The recycler is looked up and configured before the data check, so it exists even when
     * hidden. The method returns true and sets a new IconAdapter only when the bean has a
     * non-empty list.
     */
    private boolean bindIcons(FindIconBean iconBean) {

        if (iconRecycler == null) {
            iconRecycler = (RecyclerView) contentView.findViewById(R.id.recycler_icon_find);
            iconRecycler.addItemDecoration(itemDecoration);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            iconRecycler.setLayoutManager(layoutManager);

        }

        boolean hasIcon = true;
        if (iconBean == null) {
            hasIcon = false;
        }

        List<FindIconBean.IconData> iconList = iconBean == null ? null : iconBean.getIconList();
        if (iconList == null || iconList.size() == 0) {
            hasIcon = false;
        }
        if (hasIcon) {
            iconRecycler.setVisibility(View.VISIBLE);

            IconAdapter iconAdapter = new IconAdapter(this.getActivity(), iconList);

            iconRecycler.setAdapter(iconAdapter);

        } else
            iconRecycler.setVisibility(View.GONE);

        return hasIcon;
    }

    /**
     * For a null bean or an empty list, hides the school block and returns false. Otherwise it
     * shows the block, tracks the display and tags the more button with the bean's route for
     * onClick.
     */
    private boolean bindSchool(FindSchoolBean schoolBean) {
        if (schoolBean == null) {
            contentView.findViewById(R.id.hs_school).setVisibility(View.GONE);
            return false;
        }
        List<FindSchoolBean.SchoolData> schoolList = schoolBean.getSchoolList();
        if (schoolList == null || schoolList.size() == 0) {
            contentView.findViewById(R.id.hs_school).setVisibility(View.GONE);
            return false;
        }
        //埋点
        contentView.findViewById(R.id.hs_school).setVisibility(View.VISIBLE);
        StatUtil.onEvent(53301005);
        TextView sView = (TextView) contentView.findViewById(R.id.btn_more_school);
        sView.setOnClickListener(this);
        sView.setTag(schoolBean.getRoute());

        // The recycler is set up once per view; later binds only swap the adapter.
        if (schoolRecycler == null) {
            schoolRecycler = (RecyclerView) contentView
                    .findViewById(R.id.recycler_school_find);
            schoolRecycler.addItemDecoration(itemDecoration);
            LinearLayoutManager schoolLayoutManager = new LinearLayoutManager(
                    getContext(), LinearLayoutManager.HORIZONTAL, false);
            schoolRecycler.setLayoutManager(schoolLayoutManager);
        }

        schoolRecycler.setVisibility(View.VISIBLE);

        SchoolAdapter schoolAdapter = new SchoolAdapter(this.getActivity(),
                schoolList);
        schoolRecycler.setAdapter(schoolAdapter);

        return true;
    }

    /**
     * Shows up to two topic rows, from entries 0 and 1; any further entries are not shown. Returns
     * false and hides the whole topic block when the bean is null, the list is empty, or neither
     * row has contents.
     */
    private boolean bindTopic(FindTopicBeanV3 topicBean) {
        if (topicBean == null) {
            contentView.findViewById(R.id.layout_topic_1).setVisibility(View.GONE);
            return false;
        }
        topicList = topicBean.getTopicList();
        if (topicList == null || topicList.size() == 0) {
            contentView.findViewById(R.id.layout_topic_1).setVisibility(View.GONE);
            return false;
        }
        StatUtil.onEvent(53301012);
        contentView.findViewById(R.id.layout_topic_1).setVisibility(View.VISIBLE);
        TextView tView = (TextView) contentView.findViewById(R.id.tv_more_topic_1);
        tView.setOnClickListener(this);
        tView.setTag(topicBean.getRoute());

        // Both managers are built on every call but used only in the first setup below; the scroll
        // listeners read whichever manager is already attached.
        LinearLayoutManager topicLayoutManager1 = new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager topicLayoutManager2 = new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false);


        // Only topicRecycler1 is checked because both recyclers are always looked up together.
        if (topicRecycler1 == null) {
            topicRecycler1 = (RecyclerView) contentView
                    .findViewById(R.id.recycler_topic_find_1);
            topicRecycler1.addItemDecoration(itemDecoration);
            topicRecycler1.setLayoutManager(topicLayoutManager1);
            topicRecycler2 = (RecyclerView) contentView
                    .findViewById(R.id.recycler_topic_find_2);
            topicRecycler2.addItemDecoration(itemDecoration);
            topicRecycler2.setLayoutManager(topicLayoutManager2);
        }


        boolean hasTopic = true;
        List<FindTopicBeanV3.TopicData.TopicContent> contentList = topicList.get(0).getContents();
        if (contentList != null && contentList.size() > 0) {
            topicRecycler1.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.topic_info_1).setVisibility(View.VISIBLE);
            TextView title = (TextView) contentView.findViewById(R.id.tv_topic_title_1);
            TextView userCount = (TextView) contentView.findViewById(R.id.tv_topic_attend_count_1);
            title.setText(topicList.get(0).topicSummary.name);
            title.setOnClickListener(this);
            title.setTag(topicList.get(0).topicSummary.route);
            userCount.setText(getString(R.string.topic_join_count,
                    CountFormatter.format(Integer.valueOf(topicList.get(0).topicSummary.participant_count))));

            TopicAdapter adapter1 = new TopicAdapter(this.getActivity(),
                    topicList.get(0));
            topicRecycler1.setAdapter(adapter1);
            // Earlier scroll listeners are removed before a new one is added on each bind.
            topicRecycler1.clearOnScrollListeners();
            topicRecycler1.addOnScrollListener(adapter1.new ScrollListener((LinearLayoutManager) topicRecycler1.getLayoutManager()));
        } else {
            contentView.findViewById(R.id.topic_info_1).setVisibility(View.GONE);
            topicRecycler1.setVisibility(View.GONE);
        }

        // A single-entry list hides row 2, e.g. [A] shows only A.
        if (topicList.size() >= 2) {
            contentList = topicList.get(1).getContents();
            if (contentList != null && contentList.size() > 0) {
                contentView.findViewById(R.id.topic_info_2).setVisibility(View.VISIBLE);
                topicRecycler2.setVisibility(View.VISIBLE);
                TextView title = (TextView) contentView.findViewById(R.id.tv_topic_title_2);
                TextView userCount = (TextView) contentView.findViewById(R.id.tv_topic_attend_count_2);
                title.setText(topicList.get(1).topicSummary.name);
                title.setOnClickListener(this);
                title.setTag(topicList.get(1).topicSummary.route);
                userCount.setText(getString(R.string.topic_join_count,
                        CountFormatter.format(Integer.valueOf(topicList.get(1).topicSummary.participant_count))));

                TopicAdapter adapter2 = new TopicAdapter(this.getActivity(),
                        topicList.get(1));
                topicRecycler2.setAdapter(adapter2);
                topicRecycler2.clearOnScrollListeners();
                topicRecycler2.addOnScrollListener(adapter2.new ScrollListener((LinearLayoutManager) topicRecycler2.getLayoutManager()));
            } else {
                contentView.findViewById(R.id.topic_info_2).setVisibility(View.GONE);
                topicRecycler2.setVisibility(View.GONE);
            }
        } else {
            contentView.findViewById(R.id.topic_info_2).setVisibility(View.GONE);
            topicRecycler2.setVisibility(View.GONE);

        }
        // If both rows ended up hidden, e.g. two topics with empty contents, the outer block is
        // hidden and false is returned even though the list itself was not empty.
        if (topicRecycler1.getVisibility() == View.GONE && topicRecycler2.getVisibility() == View.GONE) {
            contentView.findViewById(R.id.layout_topic_1).setVisibility(View.GONE);
            hasTopic = false;
        }
        return hasTopic;
    }

    /**
     * Returns whether the group block is shown. It tags the change button with the bean's route
     * and wires the see-all layout to onClick.
     */
    private boolean bindGroup(FindGroupBeanV3 groupBean) {
        if (groupBean == null) {
            contentView.findViewById(R.id.layout_group_root).setVisibility(View.GONE);
            return false;
        }
        List<FindGroupBeanV3.GroupData> groupList = groupBean.getGroupList();
        if (groupList == null || groupList.size() == 0) {
            contentView.findViewById(R.id.layout_group_root).setVisibility(View.GONE);
            return false;
        }

        StatUtil.onEvent(53301019);
        contentView.findViewById(R.id.layout_group_root).setVisibility(View.VISIBLE);

        TextView groupView = contentView.findViewById(R.id.tv_topic_change);
        groupView.setTag(groupBean.route);
        groupView.setOnClickListener(this);
        contentView.findViewById(R.id.layout_find_all_group).setOnClickListener(this);
        // One-time setup for each view: 10 offscreen pages, a 2 s interval, slides slowed by a
        // factor of 4, and a stop on touch.
        if (groupPager == null){
            groupPager = (AutoScrollViewPager) contentView.findViewById(R.id.viewpager_group);
            groupPager.setOffscreenPageLimit(10);
            groupPager.setInterval(2000);
            groupPager.setScrollDurationFactor(4);
            groupPager.setStopScrollWhenTouch(true);

        }
        groupPager.setAdapter(new GroupPagerAdapter(groupList));
        groupPager.setCurrentItem(0);
        // More than two groups give endless pages, so the pager auto-scrolls after 2 s. With one
        // or two groups there is a single page, any running auto-scroll is stopped, and
        // groupScrollable keeps setAutoScroll from restarting it.
        if (groupList.size() > 2) {
            groupScrollable = true;
            autoScrollRunning = true;
            groupPager.startAutoScroll(2000);
        } else {
            groupScrollable = false;
            groupPager.stopAutoScroll();
        }

        return true;
    }

    /**
     * Hides the loading and error views, then updates the feed: refresh replaces the adapter's
     * items, and otherwise the page is appended. Every header section is rebound on each call,
     * including for appended pages.
     */
    void bindPage(FindPageEntityV3 pageBean, boolean refresh) {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        List<NewFindBean> newFindBeans = pageBean.getFeedData();

        if (refresh) {
            feedAdapter.replaceData(newFindBeans);

        } else {
            feedAdapter.addData(newFindBeans);
        }


        boolean isBanner = bindBanner(pageBean.getBannerData());
        boolean isIcon = bindIcons(pageBean.getIconData());
        boolean isSchool = bindSchool(pageBean.getSchoolData());
        boolean isTopic = bindTopic(pageBean.getTopicBean());
        boolean isGroup = bindGroup(pageBean.getGroupData());
        // The empty view shows only when all five binders return false and the response had no
        // feed items.
        if (!isBanner && !isIcon && !isGroup && !isTopic && !isSchool && newFindBeans.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one tracking event for a feed item. The item, scene, trace and flag ids come from the
     * video data or the content data depending on the bean's class; other feed types send only the
     * common fields. Device id, coordinates and position are added as strings, e.g. position 3
     * becomes "3".
     */
    private void trackItem(NewFindBean data, int eventId, int position) {
        Map properties = new HashMap<>();
        properties.put("item_type", data.getType());
        if (data instanceof FindVideoBean) {
            FindVideoBean.VideoData videoData = ((FindVideoBean) data).getVideoData();
            properties.put("item_id", videoData.dmItemId);
            properties.put("scene_id", videoData.dmSceneId);
            properties.put("trace_id", videoData.dmTraceId);
            properties.put("flag_id", videoData.flagId);
            properties.put("trace_info", videoData.traceInfo);
        } else if (data instanceof FindContentBean) {
            FindContentBean.ContentData contentData = ((FindContentBean) data).getContentData();
            properties.put("item_id", contentData.dmItemId);
            properties.put("scene_id", contentData.dmSceneId);
            properties.put("trace_id", contentData.dmTraceId);
            properties.put("flag_id", contentData.flagId);
            properties.put("trace_info", contentData.traceInfo);
        }
        properties.put("imei", AppConfig.deviceId);
        properties.put("longitude", "" + longitude);
        properties.put("latitude", "" + latitude);
        properties.put("position", "" + position);
        StatUtil.onEvent(eventId, properties);
    }



    /**
     * A single listener instance, built with this fragment, that initViews attaches to the feed
     * adapter's child views.
     */
    private OnItemChildClickListener itemChildClickListener = new FeedItemChildClickListener(this);



    @Override
    public boolean keepState() {
        return true;
    }


    /**
     * Banner adapter whose pages map to banners by position modulo the list size, so more than one
     * banner can be swiped without end.
     */
    public class BannerPagerAdapter extends PagerAdapter {

        List<FindBannerBeanV3.BannerData> banners;
        private int itemWidth;

        public BannerPagerAdapter(List<FindBannerBeanV3.BannerData> banners) {
            this.banners = banners;
            // Screen width minus 32 dp, computed once per adapter from the application context.
            itemWidth = AppUtil.getScreenWidth(getContext().getApplicationContext()) -
                    AppUtil.dp2px(32.0F);
        }

        @Override
        public int getCount() {
            // A single banner gives exactly one page; any other size reports Integer.MAX_VALUE
            // pages. bindBanner never builds this adapter with an empty list.
            return banners.size() != 1 ? Integer.MAX_VALUE : 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own root view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // e.g. with 3 banners, page 7 shows banner 1. The view is inflated with the
            // application context and no parent, then added to the container by hand.
            final FindBannerBeanV3.BannerData data = banners.get(position % banners.size());
            View item = View.inflate(MyApplication.getAppContext(), R.layout.item_find_banner, null);
            ImageView imageView = (ImageView) item.findViewById(R.id.banner_image);
            // The click jumps with the banner's route and tracks the banner index, not the raw
            // page number.
            imageView.setOnClickListener((View view) -> {
                UnifyJumpHandler.INS.jump(getActivity(), data.route, false);
                // 广告埋点
                JSONObject object = new JSONObject();
                try {
                    object.put("route", data.route);
                    object.put("position", "" + (position % banners.size()));

                    StatUtil.onEvent(53301002, object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
            ImageLoader.loadImage(MyApplication.getAppContext(), data.logoUrl, R.drawable.ic_default_my_home, imageView);

            container.addView(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view; nothing is cached, so a revisited page is inflated again.
            container.removeView((View) object);
        }
    }


    /**
     * Adapter whose pages each show two group cards side by side.
     */
    public class GroupPagerAdapter extends PagerAdapter {

        List<FindGroupBeanV3.GroupData> groups;

        public GroupPagerAdapter(List<FindGroupBeanV3.GroupData> groups) {
            this.groups = groups;
        }

        @Override
        public int getCount() {
            // With two or fewer groups there is one page showing groups 0 and 1; a single group
            // fills both cards, since (0 + 1) % 1 = 0. More than two groups give endless pages.
            return groups.size() <= 2 ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The right card is the next group after the left one, wrapping at the end; with 3
            // groups, page 2 shows groups 2 and 0. Both fields are overwritten on every page
            // built, so they hold the most recently built page; each card carries its own group
            // id for click tracking.
            leftGroup = groups.get(position % groups.size());
            rightGroup = groups.get((position + 1) % groups.size());
            // Every page built tracks both of its groups, so a page rebuilt after being destroyed
            // tracks them again.
            Map<String, String> properties = new HashMap<>();
            properties.put("groupId", leftGroup.id);
            StatUtil.onEvent(53301021, properties);
            properties = new HashMap<>();
            properties.put("groupId", rightGroup.id);
            StatUtil.onEvent(53301021, properties);
            View item = View.inflate(MyApplication.getAppContext(), R.layout.card_find_view_group, null);
            RoundRectImageView leftTopIcon = item.findViewById(R.id.first_top_icon);
            RoundRectImageView rightTopIcon = item.findViewById(R.id.second_top_icon);
            ImageView img1 = (ImageView) item.findViewById(R.id.first_item_img);
            ImageView img2 = (ImageView) item.findViewById(R.id.second_item_img);
            View leftItemRoot = item.findViewById(R.id.first_item_root);
            View rightItemRoot = item.findViewById(R.id.second_item_root);
            leftItemRoot.setTag(leftGroup.route);
            leftItemRoot.setTag(R.id.first_item_root, leftGroup.id);
            leftItemRoot.setOnClickListener(FindFragmentV3.this);
            rightItemRoot.setTag(rightGroup.route);
            rightItemRoot.setTag(R.id.second_item_root, rightGroup.id);
            rightItemRoot.setOnClickListener(FindFragmentV3.this);
            ImageLoader.loadRoundedImage(MyApplication.getAppContext(), leftGroup.logoUrl, R.drawable.ic_default_my_home, 4, leftTopIcon);
            ImageLoader.loadRoundedImage(MyApplication.getAppContext(), rightGroup.logoUrl, R.drawable.ic_default_my_home, 4, rightTopIcon);
            ImageLoader.loadImageSimple(MyApplication.getAppContext(), leftGroup.level_icon, img1);
            ImageLoader.loadImageSimple(MyApplication.getAppContext(), rightGroup.level_icon, img2);
            TextView name1 = item.findViewById(R.id.first_item_name);
            TextView name2 = item.findViewById(R.id.second_item_name);
            TextView userCount1 = item.findViewById(R.id.first_item_user);
            TextView userCount2 = item.findViewById(R.id.second_item_user);

            name1.setText(leftGroup.name);
            name2.setText(rightGroup.name);
            // Member counts are shown as raw numbers, unlike topic counts, which go through
            // CountFormatter.
            userCount1.setText(leftGroup.member_count + "");
            userCount2.setText(rightGroup.member_count + "");

            container.addView(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
