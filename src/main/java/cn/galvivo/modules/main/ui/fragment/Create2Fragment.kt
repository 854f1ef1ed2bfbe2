/*
 * Shows a creation screen with an auto-scrolling banner carousel and page dots, a horizontal row
 * of function entries, and a tab strip over a ViewPager2 of child pages, all filled from one
 * Create2Bean that the presenter passes to showSuccessView. A load can start from onViewCreated,
 * from becoming visible, from pull-to-refresh or from the retry button, and each calls
 * loadVideoList with classifyId, pageNumber, pageIndex and pageSize. The app bar offset drives two
 * listeners: one enables refresh only when the bar is fully expanded, and the other stops banner
 * auto-scroll once the bar is pushed past a threshold. Banner auto-scroll is also switched by
 * visibility, pause and resume, and RefreshBannerEvent posts on EventBus. The bean for the tab
 * pages is kept in CreateSub2Fragment.beanMap under a per-render id, which this fragment replaces
 * on each render and removes when destroyed.
 */
package cn.galvivo.modules.main.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

import ads.CreateView
import ads.CreatePresenter
import analytics2.StatUtil
import app.create.presenter.CreateClassPresenter
import app.richtext.RichTextHelper
import app.stat.DataStatUtil

import cn.galvivo.application.MyApplication
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity
import cn.galvivo.modules.main.model.bean.Banner
import cn.galvivo.modules.main.model.bean.Blockage
import cn.galvivo.modules.main.model.bean.Create2Bean
import cn.galvivo.modules.main.model.bean.CreateTab
import cn.galvivo.modules.main.model.bean.event.RefreshBannerEvent
import cn.galvivo.modules.main.ui.adapter.Create2FragmentPagerAdapter
import cn.galvivo.modules.main.ui.adapter.CreateBannerAdapter
import cn.galvivo.modules.main.ui.adapter.CreateFunctionAdapter
import cn.galvivo.modules.main.ui.views.VerticalSwipeRefreshLayout
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.stat.KeyValueEvent
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.MyPreference
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.StatusBarUtil
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import cn.galvivo.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

@SensorsDataFragmentTitle(title = "创作")
class Create2Fragment : BaseFragment(), CreateView {

    companion object {
        @JvmField
        var blockages: MutableList<Blockage> = mutableListOf()
    }

    private var dotContainer: LinearLayout? = null
    /**
     * Set in onViewCreated; loadDataIfReady checks it so a visibility change that arrives before
     * the view exists does not start a load.
     */
    private var viewCreated = false
    /**
     * True while a pull-to-refresh load is pending; both result callbacks clear it and stop the
     * spinner, and onRefresh ignores new pulls while it is set.
     */
    private var loadingMore = false
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    /**
     * Holds the last requested banner auto-scroll state; the app bar handler reads it so that it
     * calls start or stop only when the state changes.
     */
    private var autoScrolling = false
    private var refreshLayout: VerticalSwipeRefreshLayout? = null
    private var retryButton: TextView? = null
    private var loadingView: RelativeLayout? = null
    private var errorView: LinearLayout? = null
    private var appBarLayout: AppBarLayout? = null
    private var tabLayout: TabLayout? = null
    private var contentPager: ViewPager2? = null
    private var functionRecyclerView: RecyclerView? = null
    private var bannerContainer: FrameLayout? = null
    private var bannerPager: AutoScrollViewPager? = null
    /**
     * Reset to 0 before refresh and retry loads; the first load sends its current value.
     */
    private var pageIndex = 0
    private val tag = "Create2Fragment"
    /**
     * Fixed at 1, so the render branch in showSuccessView runs on every successful load.
     */
    private val pageNumber = 1
    /**
     * Cleared by the first load and by retry; this class never sets it back to true, so
     * loadDataIfReady starts at most one load per instance.
     */
    private var canLoad = true
    private val bannerRatioWidth = 343  // 宽高比
    private val bannerRatioHeight = 116
    private val dotMarginDp = 32
    /**
     * App bar offsets are 0 when fully expanded and grow more negative as it collapses; below this
     * value the banner stops auto-scrolling.
     */
    private val scrollThreshold = -500
    private val allTopicClickEvent = "all_topic_click"
    private val demoClassifyClickEvent = "demo_classify_click"
    /**
     * Sent as the classify id of every load; nothing in this class changes it.
     */
    private var classifyId = 1
    /**
     * Key of this instance's entry in CreateSub2Fragment.beanMap; it stays empty until the first
     * tab render.
     */
    private var tabInstanceId = ""
    private val pageSize = 10
    /**
     * Gates only the auto-scroll start inside renderBanners; setAutoScroll does not read it.
     */
    private var bannerAutoScrollAllowed = true
    /**
     * One instance is reused across renders; renderFunctions adds it only while the list has no
     * decoration, so repeated loads do not stack spacing.
     */
    private val itemDecoration: RecyclerView.ItemDecoration = SpacingItemDecoration()
    /**
     * Both offset listeners are kept in fields so that a later render can remove the old one
     * before adding its replacement.
     */
    private var bannerOffsetListener: AppBarLayout.OnOffsetChangedListener? = null
    private var refreshOffsetListener: AppBarLayout.OnOffsetChangedListener? = null
    private var tabMediator: TabLayoutMediator? = null

    /**
     * Builds a new presenter on each call, so every load goes through a fresh CreateClassPresenter
     * bound to this view.
     */
    fun getPresenter(): CreatePresenter {
        return CreateClassPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(2131559201, container, false)?.also {
            // The top padding is the status bar height plus 44dp, so content starts that far below
            // the top edge.
            it.setPadding(0, StatusBarUtil.getStatusBarHeight() + AppUtil.dp2px(44f), 0, 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
        refreshLayout = view.findViewById(2131368170)
        retryButton = view.findViewById(2131370074)
        loadingView = view.findViewById(2131366082)
        errorView = view.findViewById(2131366568)
        appBarLayout = view.findViewById(2131362154)
        tabLayout = view.findViewById(2131368179)
        contentPager = view.findViewById(2131370668)
        functionRecyclerView = view.findViewById(2131367416)
        bannerContainer = view.findViewById(2131363189)
        bannerPager = view.findViewById(2131362198)
        dotContainer = view.findViewById(2131365861)
        // Registered here and unregistered in onDestroy, so RefreshBannerEvent posts reach this
        // fragment from view creation until it is destroyed.
        EventBus.getDefault().register(this)
        refreshLayout?.setOnRefreshListener { onRefresh() }
        retryButton?.setOnClickListener{onRetryClick(it)}
        // 加载数据
        loadDataIfReady()
    }

    /**
     * Position 0 starts auto-scroll only when the stored home page index matches the login state:
     * index 1 when logged in, or index 0 when logged out. Any other combination leaves it
     * unchanged. Any non-zero position stops it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(eventEntity: RefreshBannerEvent) {
        if (eventEntity.position == 0) {
            val index: Int = MyPreference.getHomePageIndex()
            if (ServerHandler.isLoggedIn()) {
                if (index == 1) {
                    setAutoScroll(true)
                }
            } else if (index == 0) {
                setAutoScroll(true)
            }
        } else {
            setAutoScroll(false)
        }
    }

    /**
     * Besides toggling auto-scroll, becoming visible records a tab exposure event and tries the
     * first load.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        setAutoScroll(isVisibleToUser)
        if (isVisibleToUser && isResumed) {
            // Calls the base onResume again when the fragment becomes visible while already
            // resumed; this class's own onResume override is not run by this call.
            super.onResume()
            LogUtil.log("MainHome---", "$tag super onResume")
        }
        LogUtil.log(tag, "setUserVisibleHint---, isVisibleToUser = $isVisibleToUser")
        if (isVisibleToUser) {
            StatUtil.trackKeyValueEvent("tab_exp", KeyValueEvent("tab_name", "home"),
                KeyValueEvent("sub_tab_name", "creation"))
            // Starts a load only if it is the first one and the view exists; see canLoad and
            // viewCreated.
            loadDataIfReady()
        }
    }

    override fun onResume() {
        super.onResume()
        setAutoScroll(true)
        LogUtil.log("MainHome---", "$tag onResume")
    }

    override fun onPause() {
        super.onPause()
        setAutoScroll(false)
        LogUtil.log("MainHome---", "$tag onPause")
    }

    /**
     * Hides both the loading view and the error view, ends any pending pull-to-refresh, then
     * rebuilds the banners, function row and tabs from the bean.
     */
    override fun showSuccessView(data: Create2Bean) {
        loadingView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        if (loadingMore) {
            loadingMore = false
            refreshLayout?.isRefreshing = false
        }
        if (pageNumber == 1) {
            renderBanners(data.banners)
            renderFunctions(data.blockages)
            // Stored after renderFunctions has already used the list, so the static copy always
            // matches what is on screen.
            blockages = data.blockages
            renderTabs(data.tabs, data)
            // The listener from an earlier load is removed before a new one is added, so repeated
            // loads keep one offset listener. renderTabs does the same for the refresh listener.
            bannerOffsetListener?.let { appBarLayout?.removeOnOffsetChangedListener(it) }
            bannerOffsetListener = AppBarLayout.OnOffsetChangedListener { layout, offset ->
                onAppBarOffsetForBanner(layout, offset)
            }
            bannerOffsetListener?.let { appBarLayout?.addOnOffsetChangedListener(it) }
        }
    }

    /**
     * Shows the error view with its retry button; the toast is skipped when the message is empty.
     */
    override fun showFailureView(msg: String) {
        loadingView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
        if (loadingMore) {
            loadingMore = false
            refreshLayout?.isRefreshing = false
        }
        if (ValidationUtils.isStringNotEmpty(msg)) {
            ToastUtils2.showShortToast(msg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Only the page listener kept in the field is removed here; the offset listeners stay on
        // the app bar.
        pageChangeListener?.let {
            bannerPager?.removeOnPageChangeListener(it)
        }
        // Removes this instance's bean so the shared map does not keep it after the fragment is
        // gone.
        if (ValidationUtils.isStringNotEmpty(tabInstanceId)) {
            if (!CreateSub2Fragment.beanMap.isEmpty()){
                CreateSub2Fragment.beanMap.remove(tabInstanceId)
            }
        }
    }

    private fun onRefresh() {
        // This blocks a second refresh request while one is still pending. loadingMore is cleared
        // when the request succeeds or fails.
        if (!loadingMore) {
            pageIndex = 0
            compositeDisposable.add(
                getPresenter().loadVideoList(classifyId, pageNumber, pageIndex, pageSize)
            )
            loadingMore = true
        }
    }

    fun setBannerAutoScrollAllowed(allowed: Boolean) {
        bannerAutoScrollAllowed = allowed
    }

    private fun onAppBarOffsetForRefresh(layoutId: AppBarLayout, offset: Int) {
        // Pull-to-refresh works only at offset 0 or above; any collapse, such as an offset of -1,
        // disables it.
        refreshLayout?.isEnabled = offset >= 0
    }

    private fun onAppBarOffsetForBanner(appBarLayoutId: AppBarLayout, offset: Int) {
        // With the threshold at -500, an offset of -600 stops the carousel and -400 restarts it.
        // The autoScrolling check limits calls to actual changes.
        if (offset < scrollThreshold) {
            if (autoScrolling) {
                setAutoScroll(false)
            }
        } else {
            if (!autoScrolling) {
                setAutoScroll(true)
            }
        }
    }

    /**
     * Records the state before acting, so the flag changes even when bannerPager is null. Starting
     * passes 2000 to startAutoScroll, unlike renderBanners, which uses the default overload.
     */
    private fun setAutoScroll(autoScroll: Boolean) {
        autoScrolling = autoScroll
        if (autoScrolling){
            bannerPager?.startAutoScroll(2000)
        } else {
            bannerPager?.stopAutoScroll()
        }
    }

    private fun onRetryClick(view: View) {
        // Runs only when needShowDialog is true; unlike onRefresh it neither checks nor sets
        // loadingMore.
        if (needShowDialog) {
            pageIndex = 0
            compositeDisposable.add(
                getPresenter().loadVideoList(classifyId, pageNumber, pageIndex, pageSize)
            )
            canLoad = false
        }
    }

    private fun loadDataIfReady() {
        // All three conditions must hold, and canLoad is cleared before the request so that a
        // second call cannot start another one.
        if (needShowDialog && canLoad && viewCreated) {
            canLoad = false
            compositeDisposable?.add(
                getPresenter().loadVideoList(classifyId, pageNumber, pageIndex, pageSize)
            )
        }
    }

    private fun renderBanners(banners: MutableList<Banner>) {
        // An empty list hides the whole carousel and keeps whatever adapter and listeners were set
        // before.
        if (ValidationUtils.isCollectionEmpty(banners)) {
            bannerContainer?.visibility = View.GONE
            return
        }
        // Clears all page listeners, including the one from an earlier render, before a new one is
        // added below.
        bannerPager?.clearOnPageChangeListeners()
        bannerPager?.also {
            val params = it.layoutParams
            val width = AppUtil.getScreenWidth(context)
            // The height keeps a 343:116 ratio of the screen width minus 32dp. With a width of
            // 1080 and dp2px(32) returning 96, it is (1080 - 96) * 116 / 343 = 332 after integer
            // division.
            params.height = (width - AppUtil.dp2px(dotMarginDp.toFloat())) * bannerRatioHeight / bannerRatioWidth
            it.layoutParams = params
        }
        bannerContainer?.visibility = View.VISIBLE
        // This is a multiple of the banner count, so item % banners.size is always 0. With 3
        // banners it is 1073741823, and 1073741823 % 3 = 0, so the first dot is highlighted,
        // matching currentItem 0.
        val item = Int.MAX_VALUE / 2 - (Int.MAX_VALUE / 2) % banners.size
        bannerPager?.offscreenPageLimit = 10
        bannerPager?.setInterval(4000)
        bannerPager?.setScrollDurationFactor(4.0)
        bannerPager?.setStopScrollWhenTouch(true)
        bannerPager?.adapter = CreateBannerAdapter(banners, "create")
        bannerPager?.currentItem = 0
        // On each page selection the dots are rebuilt from scratch with one highlighted, and an
        // exposure event is logged for the banner shown.
        pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                dotContainer?.removeAllViews()
                // The modulo maps any pager position to a banner; with 3 banners, position 7 shows
                // banner 1.
                val banner = banners[position % banners.size]
                DataStatUtil.onDataFinderBannerEvent("banner_exp","create", banner.id.toString(), banner.route)
                for (i in banners.indices) {
                    val dot: View? = when (i == position % banners.size) {
                        true -> LayoutInflater.from(MyApplication.getAppContext())
                            ?.inflate(2131560810, dotContainer, false)
                        false -> LayoutInflater.from(MyApplication.getAppContext())
                            ?.inflate(2131560813, dotContainer, false)
                    }
                    dot?.let { dotContainer?.addView(it) }
                }
            }
            override fun onPageScrollStateChanged(state: Int) {}
        }
        bannerPager?.addOnPageChangeListener(pageChangeListener!!)
        // The first set of dots is drawn here, because onPageSelected is not triggered by the
        // initial setup.
        dotContainer?.removeAllViews()
        for (i in banners.indices) {
            val dot = when (i == item % banners.size) {
                true -> LayoutInflater.from(MyApplication.getAppContext())
                    ?.inflate(2131560810, dotContainer, false)
                false -> LayoutInflater.from(MyApplication.getAppContext())
                    ?.inflate(2131560813, dotContainer, false)
            }
            dot?.let { dotContainer?.addView(it) }
        }
        // A single banner never scrolls and hides its dots. With two or more, autoScrolling
        // becomes true even when bannerAutoScrollAllowed blocks the start.
        if (banners.size == 1) {
            autoScrolling = false
            bannerPager?.stopAutoScroll()
            dotContainer?.visibility = View.GONE
        } else {
            autoScrolling = true
            dotContainer?.visibility = View.VISIBLE
            if (bannerAutoScrollAllowed) {
                bannerPager?.startAutoScroll()
            }
        }
    }

    private fun renderFunctions(list: MutableList<Blockage>) {
        // An empty list returns early and leaves any previous adapter in place.
        if(ValidationUtils.isCollectionEmpty(list)){
            return
        }
        // A new horizontal layout manager and a new adapter are set on each render.
        functionRecyclerView?.layoutManager = LinearLayoutManager(MyApplication.getAppContext(), LinearLayoutManager.HORIZONTAL, false)
        val adapter = CreateFunctionAdapter(list)
        functionRecyclerView?.adapter = adapter
        functionRecyclerView?.also{
            if (it.itemDecorationCount == 0) {
                it.addItemDecoration(itemDecoration)
            }
        }
        adapter.setOnItemClickListener{adapter, view, position ->
            onFunctionItemClick(adapter, view, position)
        }
    }

    private fun onFunctionItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The item is read from the adapter's data by position, and the view is passed to
        // RichTextHelper.disableViewTemporarily before routing.
        val blockage = adapter.data[position] as Blockage
        RichTextHelper.disableViewTemporarily(view)
        // Entries marked login_required open the login screen for logged-out users; otherwise the
        // entry's route is opened.
        if (blockage.login_required && !ServerHandler.isLoggedIn()) {
            DefaultWechatLoginActivity.showActivity(context, "share", false)
        } else {
            UnifyJumpHandler.INS.jump(context, blockage.route, false)
        }
    }

    private fun renderTabs(tabs: MutableList<CreateTab>, bean: Create2Bean) {
        // An empty tab list returns early, so the previous pages, mediator and bean id stay as
        // they were.
        if (ValidationUtils.isCollectionEmpty(tabs)) {
            return
        }
        tabLayout?.clearOnTabSelectedListeners()
        // Each tab render gets a fresh id, and the bean is stored under it in the shared map so
        // the child pages can look it up. The entry from an earlier render is removed first, and
        // onDestroy removes the latest id.
        CreateSub2Fragment.beanMap.remove(tabInstanceId)
        tabInstanceId = AppUtil.getUUID()
        CreateSub2Fragment.beanMap[tabInstanceId] = bean
        // The adapter gets the new id, and CreateSub2Fragment uses that id to look up the bean
        // stored just above.
        val adapter = Create2FragmentPagerAdapter(childFragmentManager, lifecycle, tabInstanceId, tabs, context)
        contentPager?.offscreenPageLimit = 6
        contentPager?.adapter = adapter
        // Swiping between pages is disabled, so pages change only through the tab strip.
        contentPager?.isUserInputEnabled = false
        // The old mediator is detached before a new one binds the same TabLayout and pager. The
        // non-null assertions on the next line require both views to have been found.
        tabMediator?.detach()
        tabMediator = TabLayoutMediator(tabLayout!!, contentPager!!, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            configureTab(adapter, tab, position)
        })
        tabMediator?.attach()
        tabLayout?.addOnTabSelectedListener(TabSelectedListener(tabs, this))
        refreshOffsetListener?.let { appBarLayout?.removeOnOffsetChangedListener(it) }
        refreshOffsetListener = AppBarLayout.OnOffsetChangedListener { layout, offset ->
            onAppBarOffsetForRefresh(layout, offset)
        }
        refreshOffsetListener?.let { appBarLayout?.addOnOffsetChangedListener(it) }
    }

    private fun configureTab(pagerAdapter: Create2FragmentPagerAdapter, tab: TabLayout.Tab, position: Int) {
        // Each tab gets a fixed background color and a custom view built by the pager adapter for
        // its position.
        tab.view.setBackgroundColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131100648))
        tab.customView = pagerAdapter.createTabView(position)
    }

    /**
     * Switches a tab's title between selected and unselected colors and backgrounds, and reports
     * each selection with its classify type and name.
     */
    internal class TabSelectedListener(private val list: MutableList<CreateTab>, private val fragment: Create2Fragment) : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            // Tabs without a custom view are only tracked, with no styling and no classify event.
            if (tab.customView == null) {
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
                return
            }
            var view: TextView? = null
            tab.customView!!.findViewById<TextView>(R.id.tv_title)?.also {
                view = it
            }
            view?.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131099848))
            view?.setBackgroundResource(2131234385)
            val json = JSONObject()
            // tab.position % list.size keeps the lookup in range; with 4 tabs, position 5 would
            // read entry 1.
            json.put("classify", list.get(tab.position % list.size).type)
            json.put("classify_name", list.get(tab.position % list.size).name)
            StatUtil.onStringIdEvent(fragment.demoClassifyClickEvent, json)
            SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
        }
        override fun onTabUnselected(tab: TabLayout.Tab) {
            // Unselected tabs go back to the unselected text color and a white background; tabs
            // without a custom view are left alone.
            if (tab.customView == null) {
                return
            }
            var view: TextView? = null
            tab.customView!!.findViewById<TextView>(R.id.tv_title)?.also {
                view = it
            }
            view?.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131099794))
            view?.setBackgroundResource(R.color.white)
        }
        override fun onTabReselected(tab: TabLayout.Tab) {}
    }

    /**
     * The first item gets a 16dp left and an 8dp right gap, middle items get an 8dp right gap, and
     * the last item gets a 16dp right gap.
     */
    internal class  SpacingItemDecoration : RecyclerView.ItemDecoration() {
        private val spacing = AppUtil.dp2px(8f)
        private val edgeSpacing = AppUtil.dp2px(16f)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // A single item is position 0 and also the last, so it takes this branch and gets the
            // 16dp right gap but no left gap.
            if (position == parent.adapter!!.itemCount - 1) {
                outRect.right = edgeSpacing
            } else {
                if (position == 0) {
                    outRect.left = edgeSpacing
                }
                outRect.right = spacing
            }
        }
    }
}
