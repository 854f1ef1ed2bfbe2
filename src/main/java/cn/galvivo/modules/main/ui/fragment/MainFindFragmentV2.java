/*
 * Builds the discovery tab as a fragment that loads a page of sections and a two-column feed from
 * the API and binds them into one inflated layout. Pages are fetched by requestFindData or
 * loadPage, each handing the response to an observer object built with this fragment. bindPage
 * takes a page entity, fills or extends the feed adapter and runs every section binder, and each
 * binder reports whether its section is shown. The banner and group pagers share the autoScrolling
 * state, which lifecycle callbacks and a banner refresh event start and stop. A location client
 * runs from view creation until onDestroyView.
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
import cn.galvivo.modules.main.ui.activity.AddFriendsSearchActivity;
import cn.galvivo.modules.main.ui.activity.SearchNewActivity;
import cn.galvivo.modules.main.ui.adapter.FindFeedAdapter;
import cn.galvivo.modules.main.ui.fragment.MainFindFragmentV2Listeners.BannerPageChangeListener;
import cn.galvivo.modules.main.ui.fragment.MainFindFragmentV2Listeners.FeedItemChildClickListener;
import cn.galvivo.modules.main.ui.fragment.MainFindFragmentV2Listeners.FeedScrollListener;
import cn.galvivo.modules.main.ui.fragment.MainFindFragmentV2Listeners.FindLocationListener;
import cn.galvivo.modules.main.ui.views.VerticalSwipeRefreshLayout;
import cn.galvivo.modules.live_trtc.util.ScreenUtil;
import api.ApiClient;
import cn.galvivo.net.retrofit.ResponseTransformer;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CountFormatter;
import analytics2.StatUtil;
import app.util2.ImageLoader;
import cn.galvivo.util.LogUtil;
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

/**
 * Implements OnClickListener so that every section view wired with setOnClickListener(this) is
 * dispatched through the single onClick switch on view id.
 */
public class MainFindFragmentV2 extends BaseFragment implements View.OnClickListener{
    final static String TAG = MainFindFragmentV2.class.getSimpleName();
    /**
     * Package-private; a new client is made in startLocation for each created view and is stopped
     * in onDestroyView.
     */
    LocationClient locationClient;

    /**
     * Kept in a field so onDestroyView unregisters the same listener instance that startLocation
     * registered.
     */
    private BDLocationListener locationListener;

    private AppBarLayout appBarLayout;
    AutoScrollViewPager bannerPager;

    VerticalSwipeRefreshLayout refreshLayout;

    private View loadingView;
    private View emptyView;
    private View errorView;

    private RecyclerView iconRecycler;
    private RecyclerView schoolRecycler;

    private RecyclerView topicRecycler1;
    private RecyclerView topicRecycler2;
    /**
     * Holds the list from the most recent bindTopics call; onClick reads entries 0 and 1 of it for
     * the topic ids it reports.
     */
    private List<FindTopicBeanV3.TopicData> topicList;

    private AutoScrollViewPager groupPager;
    /**
     * Overwritten by every GroupPagerAdapter.instantiateItem call, so these hold the pair of the
     * most recently instantiated page, not the visible one.
     */
    private FindGroupBeanV3.GroupData group1;
    private FindGroupBeanV3.GroupData group2;

    private RecyclerView feedRecycler;
    FindFeedAdapter feedAdapter;

    private View rootView;
    private View sectionView;

    /**
     * Stays true until the fragment first becomes visible and requests page 0; after that,
     * onViewCreated requests the sections itself.
     */
    private boolean firstLoad = true;

    /**
     * One decoration instance, built with this fragment, is shared by the icon, school and both
     * topic recyclers.
     */
    private RecyclerView.ItemDecoration itemDecoration = new cn.galvivo.modules.main.ui.fragment.SectionItemDecoration(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view; rootView
        // must be set here before onViewCreated calls initViews, which searches inside it.
        rootView = inflater.inflate(R.layout.fragment_new_find,container,false);

        return rootView;
    }

    private void startLocation() {
        // A new client is made on each call, so a view built again gets a fresh client after
        // onDestroyView stopped the previous one.
        locationClient = new LocationClient(getContext());
        configureLocation();
        // The listener is given this fragment so location callbacks can reach it.
        locationListener = new FindLocationListener(this);
        locationClient.registerLocationListener(locationListener);
        // Started only after the options and the listener are in place, so the first result
        // already uses the configured mode and reaches the listener.
        locationClient.start();
    }

    private void configureLocation() {
        // Asks for high-accuracy mode with GPS allowed, bd09ll coordinates, address details, and
        // simulated GPS disabled.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setIgnoreKillProcess(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the BannerPageChangeListener added by bindBanner before the pager reference is
        // dropped.
        if (bannerPager != null) {
            bannerPager.clearOnPageChangeListeners();
        }
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        // Nulling these matters because each binder treats null as first bind and then looks up
        // and configures the view; a rebuilt view therefore gets fresh lookups instead of
        // references into the old view tree.
        bannerPager = null;
        groupPager = null;
        iconRecycler = null;
        schoolRecycler = null;
        topicRecycler1 = null;
        topicRecycler2 = null;
    }

    private void initViews(){
        refreshLayout = (VerticalSwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout_find);
        loadingView = rootView.findViewById(R.id.view_loading);
        emptyView = rootView.findViewById(R.id.layout_empty);
        errorView = rootView.findViewById(R.id.layout_error);
        feedRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_feed);
        //choose the fit layoutManager, to get a full recycler
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Two spans in vertical orientation give the two-column staggered feed.
        feedRecycler.setLayoutManager(gridLayoutManager);
        // The adapter starts with an empty list; bindPage later replaces or appends the items.
        feedAdapter = new FindFeedAdapter(getActivity(), new ArrayList<NewFindBean>());
        sectionView = rootView.findViewById(R.id.part_section);
        feedRecycler.setAdapter(feedAdapter);
        // Keeps up to 100 off-screen item views bound so scrolling back does not rebind them.
        feedRecycler.setItemViewCacheSize(100);
        // itemChildClickListener is a field initializer, so it already exists when this runs
        // during view setup.
        feedAdapter.setOnItemChildClickListener(itemChildClickListener);
        // 8dp converted to pixels is the spacing given to FeedItemDecoration.
        final int space = AppUtil.dp2px(8);

        feedRecycler.addItemDecoration(new FeedItemDecoration(this, space));
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new cn.galvivo.modules.main.ui.fragment.AppBarOffsetListener(this));
        // The scroll listener receives the same staggered manager so it can query the visible
        // positions of each span.
        feedRecycler.addOnScrollListener(new FeedScrollListener(this, gridLayoutManager));
        // Pull-to-refresh does nothing while a load is in flight; otherwise it resets the page
        // counter to 0 and calls loadPage with refresh false.
        refreshLayout.setOnRefreshListener(() -> {
            if(!loading) {
                page = 0;
                loadPage(page, false);
            }
        });
    }

    /**
     * Public switch read by onResume and onMessageEvent; onPause stops the pagers whatever its
     * value.
     */
    public boolean autoScrollEnabled = true;

    @Override
    public void onPause() {
        super.onPause();
        // Stops both pagers so they do not keep advancing while the fragment is paused.
        setAutoScroll(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(autoScrollEnabled) {
            setAutoScroll(true);
        }
        // feedAdapter is created in initViews, so this relies on the view being built before the
        // fragment resumes.
        feedAdapter.refreshLikes(false);
    }

    @Override
    public boolean useEventBus() {
        // Returns true; the @Subscribe method below relies on this fragment being registered with
        // the event bus.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshBannerEvent event) {
        if (event.getPosition() == 1){
            if (autoScrollEnabled) {
                setAutoScroll(true);
            } else {
                setAutoScroll(false);
            }
        }
    }

    /**
     * Records the last start or stop request; it is set true by setAutoScroll(true), by bindBanner
     * with more than one banner and by bindGroups with more than two groups.
     */
    boolean autoScrolling = false;
    /**
     * True only after bindGroups saw more than two groups; it decides whether setAutoScroll(true)
     * restarts the group pager.
     */
    private boolean groupAutoScroll = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // visibleToUser is a field of the base class, since this class does not declare it.
        this.visibleToUser = isVisibleToUser;
        // Calls super.onResume rather than this.onResume, so the auto-scroll restart and the likes
        // refresh in this class's onResume do not run from here.
        if (isVisibleToUser && isResumed()){
            //若viewpager不可见而主动调用onResume()时
            super.onResume();
        }
        // The first time the page becomes visible, page 0 is requested; clearing firstLoad stops
        // later visibility changes from requesting it again.
        if (isVisibleToUser && firstLoad) {
            requestFindData(0);
            firstLoad=false;
        }
    }

    private void requestFindData(int page) {
        // Unlike loadPage, this neither reads nor sets the loading flag, so it can run while a
        // loadPage request is still open. The parameter shadows the page field.
        ApiClient.getInstance().getApiService().getFindPage(page)
                .compose(new ResponseTransformer<>()).subscribe(new FindDataObserver(this));
    }

    /**
     * Package-private final entry point used by the lifecycle callbacks and the event handler.
     * Passing true starts the banner pager and, if groupAutoScroll is set, the group pager;
     * passing false stops both.
     */
    final void setAutoScroll(boolean enabled) {
        if (enabled) {
            autoScrolling = true;
            //group pager only auto scrolls when it holds more than two groups
            if(groupPager != null && groupAutoScroll) {
                // The delay passed here is 1000 ms, while bindGroups starts the group pager with
                // 2000 ms.
                groupPager.startAutoScroll(1000);
            }
            if(bannerPager != null) {
                bannerPager.startAutoScroll(2000);
            }
        }else {
            autoScrolling = false;
            // Stopping is unconditional for both pagers, so a group pager that never auto-scrolled
            // is simply stopped again.
            if(groupPager != null) {
                groupPager.stopAutoScroll();
            }
            if(bannerPager != null) {
                bannerPager.stopAutoScroll();
            }
        }
    }

    /**
     * Created with the fragment instance when the fragment is constructed and handed to the feed
     * adapter in initViews.
     */
    private OnItemChildClickListener itemChildClickListener = new FeedItemChildClickListener(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // A view built again after the first load starts empty, so its sections are requested
        // again here.
        if (!firstLoad) {
            requestFindData(0);
        }
        // Location starts on every view creation and is stopped in onDestroyView.
        startLocation();
    }

    @Override
    public void onClick(View v) {
        // Each branch matches one view id; most take the jump route from the view's default tag,
        // which the binders set when they wire the click.
        int i = v.getId();
        //region push element into feed listener
        if (i == R.id.layout_section_group_1) {
            // Group cards carry two tags: the default tag holds the route passed to the jump, and
            // the tag keyed by the layout id holds the group id that is reported.
            Map<String, String> map = new HashMap<>();
            map.put("groupId", (String) v.getTag(R.id.layout_section_group_1));
            UnifyJumpHandler.INS.jump(getActivity(), (Map<String, String>) v.getTag(), false);
            StatUtil.onEvent(53301022, map);
        } else if (i == R.id.layout_section_group_2) {
            Map<String, String> map = new HashMap<>();
            map.put("groupId", (String) v.getTag(R.id.layout_section_group_2));
            UnifyJumpHandler.INS.jump(getActivity(), (Map<String, String>) v.getTag(), false);
            StatUtil.onEvent(53301022, map);
        } else if (i == R.id.txt_section_group_all) {
            GroupListActivity.showActivity(getActivity(), false);
            StatUtil.onEvent(52805020);
        } else if (i == R.id.btn_try_again) {
            errorView.setVisibility(View.GONE);
            requestFindData(0);
        } else if (i == R.id.txt_special_all) {
            UnifyJumpHandler.INS.jump(getActivity(), (Map<String, String>) v.getTag(), false);
            StatUtil.onEvent(52805021);
        } else if (i == R.id.txt_section_school_all) {
            UnifyJumpHandler.INS.jump(getActivity(), (Map<String, String>) v.getTag(), false);
            StatUtil.onEvent(53301006);
        } else if (i == R.id.txt_section_group_more) {
            UnifyJumpHandler.INS.jump(getActivity(), (Map<String, String>) v.getTag(), false);
            StatUtil.onEvent(53301020);
        } else if (i == R.id.img_share) {
            UnifyJumpHandler.INS.jump(getActivity(), (Map<String, String>) v.getTag(), false);
            StatUtil.onEvent(53108002);
        } else if (i == R.id.txt_section_hot_topic_more) {
            UnifyJumpHandler.INS.jump(getActivity(), (Map<String, String>) v.getTag(), false);
            StatUtil.onEvent(53301014);
        } else if (i == R.id.linear_layout_search) {
            SearchNewActivity.start(getActivity(), 0);
            StatUtil.onEvent(70114);
        } else if (i == R.id.button_friends) {
            AddFriendsSearchActivity.showActivity(getActivity());
            StatUtil.onEvent(70115);
        } else if (i == R.id.txt_section_hot_topic_li1_name) {
            // Index 0 matches the first-row name view that bindTopics wired; the topic id comes
            // from topicList while the route comes from the view's tag.
            Map<String, String> map = new HashMap<>();
            map.put("topicId", topicList.get(0).topicSummary.id);
            UnifyJumpHandler.INS.jump(getActivity(), (Map<String, String>) v.getTag(), false);
            StatUtil.onEvent(53301015, map);
        } else if (i == R.id.txt_section_hot_topic_li2_name) {
            Map<String, String> map = new HashMap<>();
            map.put("topicId", topicList.get(1).topicSummary.id);
            UnifyJumpHandler.INS.jump(getActivity(), (Map<String, String>) v.getTag(), false);
            StatUtil.onEvent(53301015, map);
        }
        //endregion
    }

    /**
     * Hides the error and empty views, shows the loading view and wires its try-again button to
     * onClick, which hides the error view and requests page 0.
     */
    public final void showLoading() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.findViewById(R.id.btn_try_again).setOnClickListener(this);
    }

    /**
     * Returns the largest element, for example 9 for the per-span positions [7, 9]; an empty array
     * returns Integer.MIN_VALUE.
     */
    int maxOf(int[] arr) {
        int currentMax = Integer.MIN_VALUE;
        for (int anArr : arr) {
            if (anArr > currentMax) {
                currentMax = anArr;
            }
        }
        return currentMax;
    }

    /**
     * Package-private; within this class it is only set to true, in loadPage, and both loadPage
     * and the refresh listener return early while it is true.
     */
    boolean loading = false;

    Double latitude;
    /**
     * The chained assignment stores 0.0 in latitude and then the same value in longitude, so both
     * start at zero until something else assigns them.
     */
    Double longitude = latitude = 0d;
    /**
     * Package-private page counter; the refresh listener resets it to 0 before loading.
     */
    int page = 0;

    /**
     * The flag is set before the request is sent so that a second call made while the request is
     * open returns early instead of sending a duplicate. The refresh argument is passed on to
     * FindPageObserver.
     */
    void loadPage(final int pageNum, final boolean refresh) {
        if(loading) {
            return;
        }
        loading = true;
        ApiClient.getInstance().getApiService().getFindPage(pageNum)
                .compose(new ResponseTransformer<>()).subscribe(new FindPageObserver(this, refresh));
    }

    /**
     * An inner class, so it can reach the fragment's context and activity for sizing and for the
     * jumps its pages make.
     */
    public class BannerPagerAdapter extends PagerAdapter {
        List<FindBannerBeanV3.BannerData> banners;
        private int pageWidth;

        public BannerPagerAdapter(List<FindBannerBeanV3.BannerData> banners) {
            this.banners = banners;
            // Screen width minus 32dp; for example, a 1080px screen at density 3 gives 1080 - 96 =
            // 984 pixels.
            this.pageWidth = ScreenUtil.getScreenWidth(getContext().getApplicationContext()) - ScreenUtil.dp2px(getContext().getApplicationContext(), 32);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Maps the virtual position onto a real banner; with 3 banners, position 7 gives 7 % 3
            // = 1, the second banner.
            final FindBannerBeanV3.BannerData data = banners.get(position % banners.size());
            View view = View.inflate(MyApplication.getAppContext(), R.layout.view_special_topic, null);
            ImageView imgBanner = (ImageView) view.findViewById(R.id.img_banner);
            // The click reports the real banner index, position % size, not the virtual pager
            // position.
            imgBanner.setOnClickListener(v -> {
                UnifyJumpHandler.INS.jump(getActivity(), data.route, false);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("route", data.route);
                    jsonObject.put("position", "" + (position % banners.size()));
                    StatUtil.onEvent(53301002, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
            // bg_banner_pre is the placeholder shown until logoUrl loads.
            ImageLoader.loadImage(MyApplication.getAppContext(), data.logoUrl, R.mipmap.bg_banner_pre, imgBanner);

            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // A single banner yields one page with no looping; otherwise Integer.MAX_VALUE virtual
            // pages let the pager scroll on endlessly through the modulo mapping.
            if (banners.size()==1) {
                return 1;
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added to the container.
            container.removeView((View) object);
        }
    }

    /**
     * Returns true only when at least one banner exists; a null bean or an empty list hides the
     * banner layout and returns false.
     */
    private boolean bindBanner(FindBannerBeanV3 d) {
        FrameLayout bannerLayout = (FrameLayout) sectionView.findViewById(R.id.layout_banner);
        if(d == null) {
            bannerLayout.setVisibility(View.GONE);
            return false;
        }
        List<FindBannerBeanV3.BannerData> bannerDatas = d.getBannerList();
        if(bannerDatas == null || bannerDatas.size() == 0) {
            bannerLayout.setVisibility(View.GONE);
            return false;
        }
        final int size = bannerDatas.size();
        // Listeners from an earlier bind are cleared before a new BannerPageChangeListener is
        // added, so rebinding does not stack them.
        if (bannerPager != null) {
            bannerPager.clearOnPageChangeListeners();
        }
        bannerLayout.setVisibility(View.VISIBLE);

        final LinearLayout pointsLayout = (LinearLayout) sectionView.findViewById(R.id.layout_points);
        // Sizing and pager setup run only on the first bind for a view. The height is computed in
        // integer math before Double.valueOf, so any fraction is dropped; a width of 1029px gives
        // 1029 * 95 / 343 = 285.
        if (bannerPager == null) {
            LogUtil.log(TAG, "showBannerView , getWidth = " + bannerLayout.getWidth());
            final ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
            params.height = Double.valueOf(bannerLayout.getWidth() * 95 / 343).intValue();
            bannerLayout.setLayoutParams(params);
            bannerPager = (AutoScrollViewPager) sectionView.findViewById(R.id.viewpager_banner);
            // Keeps up to 10 neighbouring pages alive, sets a 4000 ms interval, slows the swipe
            // animation by a factor of 4 and pauses auto-scroll while the pager is touched.
            bannerPager.setOffscreenPageLimit(10);
            bannerPager.setInterval(4000);
            bannerPager.setScrollDurationFactor(4);
            bannerPager.setStopScrollWhenTouch(true);
        }


        BannerPagerAdapter adapter = new BannerPagerAdapter(bannerDatas);
        bannerPager.setAdapter(adapter);
        // A new adapter starts at page 0, which also makes the first dot below the selected one.
        bannerPager.setCurrentItem(0);
        if (size > 1) {
            pointsLayout.setVisibility(View.VISIBLE);
            bannerPager.addOnPageChangeListener(new BannerPageChangeListener(this, pointsLayout, size, adapter));
            pointsLayout.removeAllViews();
            // One dot per real banner; the selected layout goes to getCurrentItem() % size, which
            // is 0 right after setCurrentItem(0).
            for (int j = 0; j < size; j++) {
                final View dot = j == bannerPager.getCurrentItem() % size ? getLayoutInflater().inflate(R.layout.point_banner_select, pointsLayout, false)
                        : getLayoutInflater().inflate(R.layout.point_banner_normal, pointsLayout, false);
                pointsLayout.addView(dot);
            }
            autoScrolling = true;
            // Auto-scroll starts only when there is more than one banner to cycle through.
            bannerPager.startAutoScroll(4000);
        } else {
            pointsLayout.setVisibility(View.GONE);
        }

        // Reports an exposure of the first banner at position "0" on every successful bind.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("route", bannerDatas.get(0).route);
            jsonObject.put("position", "0");
            StatUtil.onEvent(53301001, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The recycler is looked up and given its horizontal manager once per view; hasIcon becomes
     * false for a null bean or an empty icon list, and the return value matches whether the
     * recycler is shown.
     */
    private boolean bindIcons(FindIconBean d) {
        if (iconRecycler == null) {
            iconRecycler = (RecyclerView) sectionView.findViewById(R.id.recycler_icon);
            iconRecycler.addItemDecoration(itemDecoration);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            iconRecycler.setLayoutManager(linearLayoutManager);
        }

        boolean hasIcon = d != null;
        List<FindIconBean.IconData> iconDatas = hasIcon ? d.getIconList() : null;
        if (iconDatas == null || iconDatas.size() == 0) {
            hasIcon = false;
        }
        if(hasIcon) {
            iconRecycler.setVisibility(View.VISIBLE);
            cn.galvivo.modules.main.ui.adapter.IconAdapter adapter;
            adapter = new cn.galvivo.modules.main.ui.adapter.IconAdapter(getActivity(), iconDatas);
            iconRecycler.setAdapter(adapter);
        } else {
            iconRecycler.setVisibility(View.GONE);
        }
        return hasIcon;
    }

    /**
     * Returns true only for a non-null bean with at least one school; the txt_line view is shown
     * or hidden to match.
     */
    private boolean bindSchool(FindSchoolBean schoolBean) {
        if(schoolBean == null) {
            sectionView.findViewById(R.id.txt_line).setVisibility(View.GONE);
            return false;
        }
        List<FindSchoolBean.SchoolData> schoolDatas = schoolBean.getSchoolList();
        if(schoolDatas == null || schoolDatas.size() == 0) {
            sectionView.findViewById(R.id.txt_line).setVisibility(View.GONE);
            return false;
        }
        sectionView.findViewById(R.id.txt_line).setVisibility(View.VISIBLE);
        StatUtil.onEvent(53301005);
        TextView tv = (TextView) sectionView.findViewById(R.id.txt_section_school_all);
        tv.setOnClickListener(this);
        // The route stored as the tag is what onClick passes to the jump handler for the
        // all-schools view.
        tv.setTag(schoolBean.getRoute());
        if (schoolRecycler == null) {
            schoolRecycler = (RecyclerView) sectionView.findViewById(R.id.recycler_section_school);
            schoolRecycler.addItemDecoration(itemDecoration);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            schoolRecycler.setLayoutManager(layoutManager);
        }
        schoolRecycler.setVisibility(View.VISIBLE);
        cn.galvivo.modules.main.ui.adapter.SchoolAdapter adapter = new cn.galvivo.modules.main.ui.adapter.SchoolAdapter(getActivity(), schoolDatas);
        schoolRecycler.setAdapter(adapter);
        return true;
    }

    /**
     * topicList is stored before its emptiness is checked, so onClick sees whatever list arrived
     * last.
     */
    private boolean bindTopics(FindTopicBeanV3 d) {
        if(d == null) {
            sectionView.findViewById(R.id.layout_tags).setVisibility(View.GONE);
            return false;
        }
        topicList = d.getTopicList();
        if(topicList == null || topicList.size() == 0) {
            sectionView.findViewById(R.id.layout_tags).setVisibility(View.GONE);
            return false;
        }
        StatUtil.onEvent(53301012);
        sectionView.findViewById(R.id.layout_tags).setVisibility(View.VISIBLE);
        TextView allTopics = (TextView) sectionView.findViewById(R.id.txt_section_hot_topic_more);
        allTopics.setOnClickListener(this);
        allTopics.setTag(d.getRoute());

        // Both managers are built on every call but are attached only on the first bind, when
        // topicRecycler1 is still null.
        final LinearLayoutManager topicLayoutManager1 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        final LinearLayoutManager topicLayoutManager2 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // The two rows are set up together, keyed on topicRecycler1 alone, so both recyclers are
        // looked up on the same bind.
        if (topicRecycler1 == null) {
            topicRecycler1 = (RecyclerView) sectionView.findViewById(R.id.recycler_tags_1);
            topicRecycler1.addItemDecoration(itemDecoration);
            topicRecycler1.setLayoutManager(topicLayoutManager1);

            topicRecycler2 = (RecyclerView) sectionView.findViewById(R.id.recycler_tags_2);
            topicRecycler2.addItemDecoration(itemDecoration);
            topicRecycler2.setLayoutManager(topicLayoutManager2);
        }
        //First row
        List<FindTopicBeanV3.TopicData.TopicContent> items = topicList.get(0).getContents();
        // A first topic with no contents hides the first row and its more view, but the second row
        // can still be shown.
        if(items == null || items.size() <= 0) {
            sectionView.findViewById(R.id.txt_section_hot_topic_more_li1).setVisibility(View.GONE);
            topicRecycler1.setVisibility(View.GONE);
        } else {
            topicRecycler1.setVisibility(View.VISIBLE);
            sectionView.findViewById(R.id.txt_section_hot_topic_more_li1).setVisibility(View.VISIBLE);
            final TextView first_topic_name_1 = (TextView) sectionView.findViewById(R.id.txt_section_hot_topic_li1_name);
            final TextView first_topic_count_1 = (TextView) sectionView.findViewById(R.id.txt_section_hot_topic_li1_number);
            first_topic_name_1.setText(topicList.get(0).topicSummary.name);
            first_topic_name_1.setOnClickListener(this);
            first_topic_name_1.setTag(topicList.get(0).topicSummary.route);
            first_topic_count_1.setText(getString(R.string.find_topic_item_part_count
                    , CountFormatter.format(Integer.valueOf(topicList.get(0).topicSummary.participant_count))));
            final cn.galvivo.modules.main.ui.adapter.TopicAdapter adapter = new cn.galvivo.modules.main.ui.adapter.TopicAdapter(getActivity(), topicList.get(0));
            topicRecycler1.setAdapter(adapter);
            // Earlier scroll listeners are removed before a new one is added on each bind.
            topicRecycler1.clearOnScrollListeners();
            // ScrollListener is an inner class of TopicAdapter, so it is tied to this adapter
            // instance and to the recycler's own layout manager.
            topicRecycler1.addOnScrollListener(adapter.new ScrollListener((LinearLayoutManager) topicRecycler1.getLayoutManager()));
        }
        //Second row
        if(topicList.size() >= 2) {
            // The second row is considered only when the list has at least two topics.
            items = topicList.get(1).getContents();
            if(items != null && items.size() > 0) {
                sectionView.findViewById(R.id.txt_section_hot_topic_more_li2).setVisibility(View.VISIBLE);
                topicRecycler2.setVisibility(View.VISIBLE);
                final TextView first_topic_name_2 = (TextView) sectionView.findViewById(R.id.txt_section_hot_topic_li2_name);
                final TextView first_topic_count_2 = (TextView) sectionView.findViewById(R.id.txt_section_hot_topic_li2_number);
                first_topic_name_2.setText(topicList.get(1).topicSummary.name);
                first_topic_name_2.setOnClickListener(this);
                first_topic_name_2.setTag(topicList.get(1).topicSummary.route);
                first_topic_count_2.setText(getString(R.string.find_topic_item_part_count
                        , CountFormatter.format(Integer.valueOf(topicList.get(1).topicSummary.participant_count))));
                final cn.galvivo.modules.main.ui.adapter.TopicAdapter adapter = new cn.galvivo.modules.main.ui.adapter.TopicAdapter(getActivity(), topicList.get(1));
                topicRecycler2.setAdapter(adapter);
                topicRecycler2.clearOnScrollListeners();
                topicRecycler2.addOnScrollListener(adapter.new ScrollListener((LinearLayoutManager) topicRecycler2.getLayoutManager()));
            } else {
                sectionView.findViewById(R.id.txt_section_hot_topic_more_li2).setVisibility(View.GONE);
                topicRecycler2.setVisibility(View.GONE);
            }
        } else {
            sectionView.findViewById(R.id.txt_section_hot_topic_more_li2).setVisibility(View.GONE);
            topicRecycler2.setVisibility(View.GONE);
        }
        // The section counts as shown only if at least one row is visible; for example, a single
        // topic with empty contents hides the whole tag layout and returns false.
        if (topicRecycler1.getVisibility() == View.GONE && topicRecycler2.getVisibility() == View.GONE) {
            sectionView.findViewById(R.id.layout_tags).setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    /**
     * Each page shows two groups: page p shows groups p % n and (p + 1) % n. With n = 3, page 2
     * shows groups 2 and 0; with n = 1, both cards show the same group.
     */
    public class GroupPagerAdapter extends PagerAdapter {
        List<FindGroupBeanV3.GroupData> groups;

        public GroupPagerAdapter(List<FindGroupBeanV3.GroupData> groups) {
            this.groups = groups;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            group1 = groups.get(position % groups.size());
            // group1 and group2 are fragment fields, overwritten by every instantiated page, so
            // each card carries its own group id for click tracking.
            group2 = groups.get((position + 1) % groups.size());
            Map<String, String> map = new HashMap<>();
            map.put("groupId", group1.id);
            // Exposure events fire for both groups on every instantiation, which includes
            // off-screen pages prepared within the offscreen limit.
            StatUtil.onEvent(53301021, map);
            map = new HashMap<>();
            map.put("groupId", group2.id);
            StatUtil.onEvent(53301021, map);
            View groupView = View.inflate(MyApplication.getAppContext(), R.layout.find_item_card_group, null);
            RoundRectImageView imgGroup1 = (RoundRectImageView) groupView.findViewById(R.id.img_section_group_1);
            RoundRectImageView imgGroup2 = (RoundRectImageView) groupView.findViewById(R.id.img_section_group_2);
            ImageView groupLevel1 = (ImageView) groupView.findViewById(R.id.img_section_group_l1);
            ImageView groupLevel2 = (ImageView) groupView.findViewById(R.id.img_section_group_l2);
            View layoutGroup1 = groupView.findViewById(R.id.layout_section_group_1);
            View layoutGroup2 = groupView.findViewById(R.id.layout_section_group_2);

            // The default tag holds the route used by the jump, and the tag keyed by the layout id
            // holds the group id that onClick reports.
            layoutGroup1.setTag(group1.route);
            layoutGroup1.setTag(R.id.layout_section_group_1, group1.id);
            layoutGroup1.setOnClickListener(MainFindFragmentV2.this);
            layoutGroup2.setTag(group2.route);
            layoutGroup2.setTag(R.id.layout_section_group_2, group2.id);
            layoutGroup2.setOnClickListener(MainFindFragmentV2.this);

            ImageLoader.loadRoundedImage(MyApplication.getAppContext(), group1.logoUrl, R.mipmap.bg_banner_pre, 4, imgGroup1);
            ImageLoader.loadRoundedImage(MyApplication.getAppContext(), group2.logoUrl, R.mipmap.bg_banner_pre, 4, imgGroup2);

            ImageLoader.load(MyApplication.getAppContext(), group1.level_icon, groupLevel1);
            ImageLoader.load(MyApplication.getAppContext(), group2.level_icon, groupLevel2);
            TextView nameGroup1 = (TextView) groupView.findViewById(R.id.txt_section_group_1_name);
            TextView nameGroup2 = (TextView) groupView.findViewById(R.id.txt_section_group_2_name);
            TextView numberGroup1 = (TextView) groupView.findViewById(R.id.txt_section_group_1_number);
            TextView numberGroup2 = (TextView) groupView.findViewById(R.id.txt_section_group_2_number);
            nameGroup1.setText(group1.name);
            nameGroup2.setText(group2.name);
            numberGroup1.setText(group1.member_count + "");
            numberGroup2.setText(group2.member_count + "");
            container.addView(groupView);
            return groupView;
        }

        @Override
        public int getCount() {
            // Two or fewer groups fit on one page, so the count is 1 with no looping; otherwise
            // Integer.MAX_VALUE virtual pages cycle through the modulo mapping.
            if(groups.size() <= 2) {
                return 1;
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Returns true only for a non-null bean with at least one group; otherwise the group section
     * is hidden.
     */
    private boolean bindGroups(FindGroupBeanV3 data) {
        if(data == null) {
            sectionView.findViewById(R.id.layout_section_group).setVisibility(View.GONE);
            return false;
        }
        List<FindGroupBeanV3.GroupData> groups = data.getGroupList();
        if(groups == null || groups.size() == 0) {
            sectionView.findViewById(R.id.layout_section_group).setVisibility(View.GONE);
            return false;
        }
        StatUtil.onEvent(53301019);
        sectionView.findViewById(R.id.layout_section_group).setVisibility(View.VISIBLE);
        //group more
        TextView txtMoreGroups = (TextView) sectionView.findViewById(R.id.txt_section_group_more);
        // The route set as the tag is what onClick passes to the jump handler for the more-groups
        // view.
        txtMoreGroups.setTag(data.route);
        txtMoreGroups.setOnClickListener(this);

        if (groupPager == null) {
            // Pager setup runs once per view: 10 offscreen pages, a 2000 ms interval, a slowed
            // swipe animation and a pause on touch.
            groupPager = (AutoScrollViewPager) sectionView.findViewById(R.id.viewpager_groups);
            groupPager.setOffscreenPageLimit(10);
            groupPager.setInterval(2000);
            groupPager.setScrollDurationFactor(4);
            groupPager.setStopScrollWhenTouch(true);
        }
        GroupPagerAdapter adapter = new GroupPagerAdapter(groups);
        groupPager.setAdapter(adapter);
        groupPager.setCurrentItem(0);
        // Auto-scroll is only useful with more than two groups; groupAutoScroll records the choice
        // so that setAutoScroll(true) later restarts the pager only in that case.
        if(groups.size() > 2) {
            groupAutoScroll = true;
            autoScrolling = true;
            groupPager.startAutoScroll(2000);
        } else{
            groupAutoScroll = false;
            groupPager.stopAutoScroll();
        }
        return true;
    }

    /**
     * Hides the error and loading views, then either replaces the feed (clearOld) or appends to it
     * before binding each section.
     */
    void bindPage(FindPageEntityV3 page, boolean clearOld) {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        List<NewFindBean> feeds = page.getFeedData();
        if(clearOld) {
            feedAdapter.replaceData(feeds);
        }else {
            feedAdapter.addData(feeds);
        }
        // The non-short-circuit |= makes every binder run; with || the binders after the first
        // shown section would be skipped and their sections left with stale content.
        boolean hasItem = false;

        hasItem |= bindBanner(page.getBannerData());
        hasItem |= bindIcons(page.getIconData());
        hasItem |= bindSchool(page.getSchoolData());
        hasItem |= bindTopics(page.getTopicBean());
        hasItem |= bindGroups(page.getGroupData());
        // The empty view appears only when no section was shown and the page brought no feed
        // items.
        if(!hasItem && feeds.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.GONE);
            // The search and add-friends buttons are wired only when something is shown.
            rootView.findViewById(R.id.linear_layout_search).setOnClickListener(this);
            rootView.findViewById(R.id.button_friends).setOnClickListener(this);
        }
    }

    /**
     * Builds the stat map for one feed item. Video and content items add their tracking ids, while
     * any other type reports only its item type plus the shared fields.
     */
    private void reportFeedItem(NewFindBean feed, int eventID, int position) {
        Map map = new HashMap<>();
        map.put("item_type", feed.getType());
        if(feed instanceof FindVideoBean) {
            FindVideoBean.VideoData data = ((FindVideoBean) feed).getVideoData();
            map.put("item_id", data.dmItemId);
            map.put("scene_id", data.dmSceneId);
            map.put("trace_id", data.dmTraceId);
            map.put("flag_id", data.flagId);
            map.put("trace_info", data.traceInfo);
        } else if(feed instanceof FindContentBean) {
            FindContentBean.ContentData data = ((FindContentBean) feed).getContentData();
            map.put("item_id", data.dmItemId);
            map.put("scene_id", data.dmSceneId);
            map.put("trace_id", data.dmTraceId);
            map.put("flag_id", data.flagId);
            map.put("trace_info", data.traceInfo);
        }
        // Shared fields are the device id, the location and the item position, all sent as
        // strings.
        map.put("imei", AppConfig.deviceId);
        // Concatenating the Double gives text such as "0.0", which is what is sent while the
        // coordinates are still at their initial value.
        map.put("longitude", "" + longitude);
        map.put("latitude", "" + latitude);
        map.put("position", "" + position);
        StatUtil.onEvent(eventID, map);
    }
}
