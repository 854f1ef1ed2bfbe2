/*
 * Shows the hot feed as a paged RecyclerView whose data comes from MainHotPresenter, which calls
 * back into this fragment's MainHotView methods (onDataLoaded, onMoreDataLoaded, showNetError,
 * loadMoreFail, resetLoadMore) to fill the adapter. Every request sends category_id, seq, page and
 * length 20. First-page loads and refreshes send seq and page as 0, while load-more sends the
 * cursor saved from the previous response. Refreshes depend on tab visibility and a one-minute
 * staleness check on lastLoadTime. EventBus events, registered in initViews and unregistered in
 * onDestroyView, update currentItem counters, show one-time tip bubbles and trigger reloads; likes
 * and follows made while logged out are stored and replayed on login.
 */
package cn.galvivo.modules.main.ui.fragment

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.MainHotNewEntity
import cn.galvivo.bean.PopupItem
import cn.galvivo.utils.event.LoginEvent
import cn.galvivo.bean.eventbus.VideoSendGiftEvent
import cn.galvivo.consts.ColorvPlace
import cn.galvivo.consts.Settings
import app.policy.JzvdManager
import cn.galvivo.feature.main.helper.VisibleItemTracker
import cn.galvivo.feature.main.mvp.presenter.MainHotPresenter
import cn.galvivo.feature.main.mvp.view.MainHotView
import cn.galvivo.modules.album_new.model.msgevent.QuickCreateEvent
import cn.galvivo.modules.album_new.model.msgevent.SelectLocalPhotoEvent
import cn.galvivo.modules.album_new.presenter.ChoosePhotoPresenter
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity
import cn.galvivo.modules.main.model.bean.RefreshMainTabEventEntity
import cn.galvivo.modules.main.model.bean.RequestShareBody
import cn.galvivo.modules.main.model.bean.ShakeLikeEventEntity
import cn.galvivo.modules.main.model.bean.ShowFollowToastEventEntity
import cn.galvivo.modules.main.model.bean.ShowLikeToastEventEntity
import cn.galvivo.modules.main.model.bean.SynchronizationEvent
import cn.galvivo.modules.main.model.bean.event.RefreshMainTabEvent
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity_C
import cn.galvivo.modules.main.ui.adapter.MainHot2Adapter
import cn.galvivo.modules.main.ui.views.CustomJZPlayer
import cn.galvivo.evvivo.ui.playerview.JZMediaIjk
import cn.galvivo.modules.main.ui.views.explosionlikeview.ExplosionProviderBuilder
import cn.galvivo.modules.main.ui.views.explosionlikeview.SuperLikeLayout
import cn.galvivo.modules.short_film.util.ViewUtils
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.activity.CommonShareActivity
import cn.galvivo.ui.dialog.OptionsDialog
import cn.galvivo.ui.view.LoadMoreFooterView
import analytics2.StatUtil
import app.util2.ImageLoader
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.MyPreference
import cn.galvivo.util.ToastUtil
import cn.jzvd.Jzvd
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import cn.galvivo.utilcode.util.DensityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Serves as the presenter's view and as the adapter's load-more listener; helper listeners and
 * tasks are built with this fragment and call back through its internal methods, getters and
 * setters.
 */
@SuppressLint("ValidFragment")
class MainHot2Fragment : BaseFragment(), MainHotView, OnLoadMoreListener {
    // The views the page's layout holds
    private val tv_retry get() = mRootView.findViewById<TextView>(R.id.tv_retry)
    /**
     * Each getter calls findViewById on mRootView on every read, so reading one before
     * onCreateView assigns mRootView throws; methods that read a view several times keep it in a
     * local, as refreshData does with net_error_page.
     */
    private val swipe_refresh get() = mRootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
    private val rv_list get() = mRootView.findViewById<RecyclerView>(R.id.rv_list)
    private val net_error_page get() = mRootView.findViewById<View>(R.id.net_error_page)
    private val loading_page get() = mRootView.findViewById<View>(R.id.loading_page)
    private val fl_activity get() = mRootView.findViewById<FrameLayout>(R.id.fl_activity)
    private val iv_activity get() = mRootView.findViewById<ImageView>(R.id.iv_activity)
    private val super_like_layout get() = mRootView.findViewById<SuperLikeLayout>(R.id.super_like_layout)

    /**
     * Bound to the looper of the thread that constructs the fragment; explodeLike and
     * cancelLikeAnimation post the super-like runnables on it, and getHandler hands it out.
     */
    private var vHandler = Handler()

    /**
     * Milliseconds used by refreshIfStale; it is stamped when a stale refresh runs and when the
     * tab is hidden, so the one-minute window counts from when the user left the tab.
     */
    private var lastLoadTime = System.currentTimeMillis()//上次加载时间

    /**
     * Sent as category_id in every load request built here.
     */
    private var categoryId = 8888

    /**
     * Action to replay after login: 0 replays likeItem, 1 replays followAuthor, -1 means none; set
     * together with pendingItem and pendingPosition when checkLogin returns false.
     */
    var pendingAction = -1
    var pendingItem: MainHotNewEntity.Ob? = null
    var pendingPosition: Int = 0

    /**
     * Null until initViews runs; its data list is cast to MainHotNewEntity.Ob rows in onLoadError
     * and the tip handlers, so only Ob items should be added.
     */
    var mAdapter: BaseQuickAdapter<MultiItemEntity, BaseViewHolder>? = null
        private set

    /**
     * Written only through setFirstVisible and setLastVisible and read through the matching
     * getters; nothing in this class computes them.
     */
    private var firstVisible: Int = 0
    private var lastVisible: Int = 0
    /**
     * Once true, updateActivityEntry hides the activity entry even when the response asks to show
     * it.
     */
    private var activityDismissed: Boolean = false
    /**
     * Last super-like launch posted by explodeLike; cancelLikeAnimation removes it from the
     * handler when cancelling immediately.
     */
    private var vRunnable: Runnable? = null
    /**
     * Sums the values returned by launchLike across launches; cancelLikeAnimation resets it to 0.
     */
    private var vScrollOffset: Int = 0

    /**
     * Mirrors setUserVisibleHint; refreshData and refreshIfStale do nothing while it is false.
     */
    private var visible: Boolean = false

    lateinit var mRootView: View
    lateinit var mData: MainHotNewEntity
    /**
     * Paging cursor for onLoadMore: after each response seq holds the first raw item's seq and
     * page the last raw item's page, both 0 for an empty response; resetLoadMore zeroes them.
     */
    private var seq: Int = 0
    private var page: Int = 0
    /**
     * Running total of raw items received by load-more, zeroed by resetLoadMore.
     */
    private var count: Int = 0
    /**
     * Set when a load-more response has no items, so the next onLoadMore ends loading instead of
     * sending another request.
     */
    private var vNoMoreData: Boolean = false
    /**
     * Stays true until the first response or error; setUserVisibleHint uses it to start the first
     * load when onViewCreated did not.
     */
    private var firstLoad: Boolean = true
    /**
     * Set from outside through setScrollY; the swipe refresh child-scroll callback treats any
     * value above 0 as room to scroll up, which blocks pull-to-refresh.
     */
    private var scrollY = 0
    /**
     * explodeLike ignores calls that come less than 400 ms after the last accepted one.
     */
    private val vClickInterval = 400
    private var vLastClickTime: Long = 0

    /**
     * Target of SynchronizationEvent counter updates; setUserVisibleHint(false) replaces it with
     * an empty Ob, so later events change an object that no row shows.
     */
    var currentItem = MainHotNewEntity.Ob()

    private var showRefreshInterval = 900

    /**
     * Copied as strings into every buildTraceParams map; no method in this class assigns them, so
     * they read 0.0 until set from elsewhere in the module.
     */
    internal var latitude: Double = 0.0
    internal var longitude: Double = 0.0

    /**
     * Assigned in initLocation from onViewCreated; onDestroyView reads it, so a view destroyed
     * before initLocation ran would hit an uninitialized lateinit.
     */
    internal lateinit var locationClient: LocationClient
    private lateinit var listener: BDLocationListener

    /**
     * Built with this fragment as its view; each loadData call returns a Disposable that is added
     * to compositeDisposable.
     */
    private val presenter = MainHotPresenter(this)

    /**
     * Created in initViews with onLoadError as its range callback and released in onDestroyView.
     */
    lateinit var mTracker: VisibleItemTracker

    /**
     * Set at construction to true when the start tab index is not 1 or the saved main page index
     * is 1; then onViewCreated loads right away, otherwise the first load waits until
     * setUserVisibleHint reports the tab visible while firstLoad is still true.
     */
    private var loadByCreate: Boolean = false

    init {
        loadByCreate = Settings.getInstance().startTabIndex != 1 || MyPreference.mainPageIndex == 1
    }

    /**
     * Creates the client on the application context and applies the options from configLocation
     * before registering the listener and starting; onDestroyView unregisters and stops it.
     */
    private fun initLocation() {
        locationClient = LocationClient(requireActivity().application)
        configLocation()
        listener = HotLocationListener(this)

        locationClient.registerLocationListener(listener)
        locationClient.start()
    }

    /**
     * Asks for high-accuracy fixes with GPS on, bd09ll coordinates and address lookup, with
     * simulated GPS turned off.
     */
    private fun configLocation() {
        val option = LocationClientOption()
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        option.coorType = "bd09ll"
        option.setIsNeedAddress(true)
        option.isOpenGps = true
        option.setIgnoreKillProcess(false)
        option.setEnableSimulateGps(false)
        locationClient.setLocOption(option)
    }

    /**
     * Must run after onCreateView, because every view getter reads mRootView, and before any
     * presenter callback, because those callbacks use mAdapter and mTracker.
     */
    private fun initViews() {

        startPolling()

        EventBus.getDefault().register(this)
        pendingAction = -1
        pendingItem = null
        tv_retry.setOnClickListener {
            loadFirstPage()
        }

        swipe_refresh.setOnRefreshListener {
            refreshData()
        }
        // Pull-to-refresh starts only when the stored scrollY is 0, not when the RecyclerView
        // itself reports its scroll state.
        swipe_refresh.setOnChildScrollUpCallback { parent, child -> scrollY > 0 }

        rv_list.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        val listData = ArrayList<MultiItemEntity>()
        mAdapter = MainHot2Adapter(this, listData)
        // The first callback forwards each visible range to onLoadError for stat logging; the
        // second does nothing.
        mTracker = VisibleItemTracker({ range -> onLoadError(range) }, { })
        val inflater = activity?.layoutInflater
        // Inflated against rv_list's parent with attachToRoot false so its layout params resolve;
        // the adapter shows it as the empty view.
        val footerView = inflater?.inflate(R.layout.layout_empty, rv_list.parent as ViewGroup, false)
        footerView?.findViewById<TextView>(R.id.tv_empty)?.text = "暂无数据"
        mAdapter?.run {
            footerView?.let { setEmptyView(it) }
            loadMoreModule.setOnLoadMoreListener(this@MainHot2Fragment)
            loadMoreModule.loadMoreView = LoadMoreFooterView()
            // Load-more does not fire while the rows don't fill the screen, and preLoadNumber 10
            // asks for the next page about ten rows before the end.
            loadMoreModule.isEnableLoadMoreIfNotFullPage = false
            loadMoreModule.preLoadNumber = 10

            (rv_list.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            // Posted so the check runs after the first layout pass; it only refreshes when the tab
            // is visible and the last load is over a minute old.
            rv_list.post {
                refreshIfStale()
            }
            rv_list.addOnScrollListener(HotListScrollListener(this@MainHot2Fragment))
            rv_list.addOnChildAttachStateChangeListener(HotChildAttachListener())
            rv_list.adapter = this
            setOnItemChildClickListener(HotItemChildClickListener(this@MainHot2Fragment))
        }
    }

    /**
     * Example: hidden at t=0 so lastLoadTime=0; shown again at t=90000 ms gives 90000 > 60000, so
     * it refreshes and stamps the time, while at t=30000 nothing happens. Math.abs also counts a
     * clock moved backward as elapsed time.
     */
    internal fun refreshIfStale() {
        if (visible && Math.abs(lastLoadTime - System.currentTimeMillis()) > 60 * 1000) {
            refreshData()
            lastLoadTime = System.currentTimeMillis()
        }
    }

    /**
     * Runs only in guide mode 1 with guide polling on: ticks every second on the main thread and
     * disposes itself once polling is off. The var is declared before subscribe so the lambda can
     * reach it, and it is assigned before the first tick, which comes a second later.
     */
    private fun startPolling() {
        if (Settings.getInstance().getGuideMode() == 1 && Settings.getInstance().isGuidePolling()) {
            var disposable: Disposable? = null
            disposable = Observable.interval(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                if (!Settings.getInstance().isGuidePolling()) {
                    disposable?.dispose()
                }
            }
            compositeDisposable.add(disposable!!)
        }
    }

    /**
     * Requests page 0 (seq 0, length 20) without touching the spinner or the error and loading
     * pages; used for the initial load and the retry button.
     */
    private fun loadFirstPage() {
        val params = hashMapOf(
                "category_id" to categoryId.toString(),
                "seq" to "0",
                "length" to "20",
                "page" to "0")
        val disposable = presenter.loadData(params)
        compositeDisposable.add(disposable)
    }

    /**
     * Sends the same page-0 request as loadFirstPage, but only while visible; it swaps a shown
     * error page for the loading page and starts the spinner, which onDataLoaded or showNetError
     * later hides.
     */
    override fun refreshData() {
        if (!visible) return
        val netErrorPage = net_error_page
        if (netErrorPage.visibility == View.VISIBLE) {
            netErrorPage.visibility = View.GONE
            loading_page.visibility = View.VISIBLE
        }
        swipe_refresh.isRefreshing = true

        val params = hashMapOf(
                "category_id" to categoryId.toString(),
                "seq" to "0",
                "length" to "20",
                "page" to "0")
        val disposable = presenter.loadData(params)
        compositeDisposable.add(disposable)
    }

    override fun showRefreshing() {
        swipe_refresh.isRefreshing = true
    }

    override fun hideRefreshing() {
        swipe_refresh.isRefreshing = false
    }


    /**
     * Shows the error page only when the adapter is empty, so a failed refresh keeps the old rows.
     * Clearing firstLoad stops setUserVisibleHint from calling loadFirstPage again.
     */
    override fun showNetError() {
        hideRefreshing()
        firstLoad = false
        loading_page.visibility = View.GONE
        if (mAdapter?.data?.isEmpty()!!) {
            net_error_page.visibility = View.VISIBLE
        }
    }

    override fun showToast(msg: String) {
        ToastUtil.show(activity!!, msg)
    }

    /**
     * Sends the item's target id as a string, kind topic_content and the hot page place name to
     * the share screen.
     */
    internal fun shareItem(item: MainHotNewEntity.Ob) {
        val bean = RequestShareBody()
        bean.id = "" + item.target.id
        bean.kind = "topic_content"
        bean.place = ColorvPlace.hot_page.name
        CommonShareActivity.start(context!!, bean)
    }

    /**
     * Returns true when logged in; otherwise opens the login screen with the action name and
     * returns false, leaving the caller to store what to replay.
     */
    internal fun checkLogin(action: String): Boolean {
        return if (ServerHandler.isLoggedIn()) {
            true
        } else {
            DefaultWechatLoginActivity.showActivity(context, action, false)
            false
        }
    }

    /**
     * Marks the footer as failed and turns pull-to-refresh back on after onLoadMore turned it off.
     */
    override fun loadMoreFail(e: Throwable) {
        mAdapter?.loadMoreModule?.loadMoreFail()

        swipe_refresh.isEnabled = true
    }

    /**
     * Turns off pull-to-refresh so a refresh cannot replace the rows during a page request; each
     * branch turns it back on, either here or through onMoreDataLoaded or loadMoreFail. An empty
     * list or a previous empty page ends load-more; otherwise the saved seq and page are sent.
     */
    override fun onLoadMore() {

        (swipe_refresh)?.isEnabled = false
        mAdapter?.let {
            if (it.data.size == 0) {
                it.loadMoreModule.loadMoreEnd(false)
                swipe_refresh?.isEnabled = true
            } else {
                if (vNoMoreData) {
                    it.loadMoreModule.loadMoreEnd()
                    swipe_refresh?.isEnabled = true
                } else {
                    val params = hashMapOf(
                            "category_id" to categoryId.toString(),
                            "seq" to seq.toString(),
                            "page" to page.toString(),
                            "length" to "20"
                    )
                    val disposable = presenter.loadData(params)
                    compositeDisposable.add(disposable)
                }
            }
        }
    }

    /**
     * Handles a first-page response: hides the loading and error pages, scrolls to the top, stores
     * mData (read later by openVideoPlay), updates the activity entry and replaces all rows with
     * the kept items.
     */
    override fun onDataLoaded(data: MainHotNewEntity) {
        loading_page.visibility = View.GONE
        net_error_page.visibility = View.GONE
        rv_list.scrollToPosition(0)
        hideRefreshing()
        this.mData = data
        updateActivityEntry(mData)
        val tempList = ArrayList<MainHotNewEntity.Ob>()
        for (ob in data.obs) {
            // Keeps only item types 0, 9, 11, 14 and 16; onMoreDataLoaded uses the same list, so
            // change both together. Example: types [0, 10, 9] leave [0, 9].
            if (ob.itemType == 0 || ob.itemType == 9 || ob.itemType == 11 || ob.itemType == 14 || ob.itemType == 16) {
                tempList.add(ob)
            }
        }
        mAdapter?.replaceData(tempList)
        // The cursor comes from the unfiltered obs, so a dropped item can still supply seq or
        // page; with types [0, 10, 9], seq comes from the type-0 item and page from the type-9
        // item.
        seq = data.obs.firstOrNull()?.seq ?: 0
        page = data.obs.lastOrNull()?.page ?: 0
        firstLoad = false
    }

    /**
     * Turns load-more back on and zeroes the no-more flag, the count and the cursor, so the next
     * onLoadMore starts from seq 0 and page 0.
     */
    override fun resetLoadMore() {
        try {
            mAdapter?.loadMoreModule?.isEnableLoadMore = true
            vNoMoreData = false
            count = 0
            seq = 0
            page = 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the floating entry only when the response has an activity with show == 1 and the user
     * has not dismissed it; every other case, null included, hides it. The click listener receives
     * the whole entity.
     */
    internal fun updateActivityEntry(entity: MainHotNewEntity?) {
        if (entity != null) {
            val hotActivity = entity.activity
            if (hotActivity != null && hotActivity.show == 1 && !activityDismissed) {
                fl_activity.visibility = View.VISIBLE
                ImageLoader.loadImage(context, entity.activity.logo_url, 0, iv_activity)
                fl_activity.setOnClickListener(ActivityEntryClickListener(this, entity))
                return
            }
        }
        fl_activity.visibility = View.GONE
    }

    /**
     * Gets a visible range from mTracker and logs one stat event per row. Both ends must be valid
     * indices with start <= end, or nothing is logged: range 3..5 over a 4-row list is skipped,
     * not clipped. An exception on one row stops the rest of that range.
     */
    private fun onLoadError(range: VisibleItemTracker.VisibleRange) {
        val list = mAdapter?.data as ArrayList<MainHotNewEntity.Ob>
        val start = range.firstPosition
        val end = range.lastPosition
        if (start in 0..(list.size - 1) && end in 0..(list.size - 1) && start <= end) {
            try {
                for (index in start..end) {
                    val ob = list[index]
                    when (ob.itemType) {

                        9 -> {  //大的运营位
                            val choosePosition = ob.target.current_banner_lg_page_position
                            Log.d("choosePosition", "$choosePosition")
                            // The route of the banner currently shown is serialized to JSON and
                            // sent as one string value.
                            val prop = Gson().toJson((ob.target.banner_lg_list[choosePosition] as MainHotNewEntity.BannerLargeEntity).route, java.util.HashMap::class.java)
                            StatUtil.onEvent(51705002, hashMapOf(
                                    "route" to prop
                            ))
                        }
                        10 -> { //小的运营位
                            // Logs at most three entries, fewer when the list is shorter.
                            for (i in 0 until Math.min(ob.target.banner_sm_list.size, 3)) {
                                val topicId = (ob.target.banner_sm_list[i] as MainHotNewEntity.BannerSmallEntity).id
                                StatUtil.onEvent(51705003, hashMapOf("topic_id" to topicId.toString()))
                            }
                        }
                        11 -> { //主播列表
                            for (i in 0 until Math.min(ob.target.anchors_list.size, 3)) {
                                val liveRoomId = (ob.target.anchors_list[i] as MainHotNewEntity.AnchorEntity).id
                                StatUtil.onEvent(51705005, hashMapOf("liveroom_id" to liveRoomId.toString()))
                            }
                        }

                        12 -> { //运营内容
                            // Only the first discussion entry's contents are logged; an empty
                            // discussion_list throws, and the catch ends the loop.
                            for (i in 0 until (ob.target.discussion_list[0] as MainHotNewEntity.DiscussionEntity).contentList.size) {
                                val id = ((ob.target.discussion_list[0] as MainHotNewEntity.DiscussionEntity).contentList[i] as MainHotNewEntity.DiscussionEntity.Content).id
                                StatUtil.onEvent(51705004, hashMapOf("topic_id" to id.toString()))
                            }
                        }
                        else -> {
                            // Every other type, 0, 14 and 16 among them, logs the shared trace map
                            // with the adapter index as position.
                            StatUtil.onEvent(
                                    51705001, buildTraceParams(ob, index))
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Appends one load-more page with the same type filter. Example: 20 raw items of which 15 pass
     * add 20 to count and 15 rows; an empty response sets vNoMoreData and resets seq and page to
     * 0.
     */
    override fun onMoreDataLoaded(data: MainHotNewEntity) {
        count += data.obs.size
        vNoMoreData = data.obs.size == 0
        val customList = data.obs
        mAdapter?.run {
            val tempList = ArrayList<MainHotNewEntity.Ob>()
            for (ob in customList) {
                if (ob.itemType == 0 || ob.itemType == 9 || ob.itemType == 11 || ob.itemType == 14 || ob.itemType == 16) {
                    tempList.add(ob)
                }
            }
            addData(tempList)
        }
        seq = customList.firstOrNull()?.seq ?: 0
        page = customList.lastOrNull()?.page ?: 0
        mAdapter?.loadMoreModule?.loadMoreComplete()

        // Turns pull-to-refresh back on now that the page request onLoadMore started has finished.
        swipe_refresh.isEnabled = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(loginEvent: LoginEvent) {
        // On login, replays the action stored while logged out: 0 likes and 1 follows pendingItem
        // at pendingPosition. On logout, refreshData runs, which does nothing while the tab is
        // hidden.
        when (loginEvent.msg) {
            "login" -> {
                when (pendingAction) {
                    0 -> pendingItem?.let { likeItem(it, pendingPosition) }
                    1 -> pendingItem?.let { followAuthor(it, pendingPosition) }
                }
            }
            "logout" -> refreshData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: ShowFollowToastEventEntity) {
        // The row at the event position must be an Ob and the adapter must exist, or the cast and
        // !! throw.
        val item = mAdapter!!.data[event.position] as MainHotNewEntity.Ob
        if (item.is_attention == 1) {
            return
        }
        if (Settings.getInstance().getGuideMode() == 0) {
            return
        }
        // The tip flag is cleared before the view checks below, so an early return for a
        // full-screen player still uses up the one-time tip.
        if (Settings.getInstance().isShowFollowTip()) {
            Settings.getInstance().setShowFollowTip(false)
        } else {
            return
        }
        val vDecorView = mAdapter?.getViewByPosition(event.position, R.id.tv_attention)!!
        val vCustomJZPlayer = mAdapter?.getViewByPosition(event.position, R.id.play_view) as CustomJZPlayer
        if (vCustomJZPlayer.screen == 1) {
            return
        }
        val mPopupWindow = PopupWindow(activity!!)

        mPopupWindow.contentView = View.inflate(activity, R.layout.default_follow_bubble, null)
        mPopupWindow.setBackgroundDrawable(ColorDrawable(0))
        mPopupWindow.isOutsideTouchable = true
        val vHotNewEntity = item
        StatUtil.onEvent(52202004, hashMapOf("videoId" to vHotNewEntity?.target?.id!!.toString()))

        val x = DensityUtils.dp2px(164f)
        val y = DensityUtils.dp2px(33f)
        // Centers the 164 dp bubble on the follow button and lifts it above: x = -bubble/2 +
        // button/2, y = -(button height + 33 dp + 3 dp). Example at density 2 with a 60 px button:
        // x = -164 + 30 = -134, y = -60 - 66 - 6 = -132.
        mPopupWindow.showAsDropDown(vDecorView, -x / 2 + vDecorView.width / 2, -vDecorView.height - y - DensityUtils.dp2px(3f))
        // Dismisses the bubble after 3 s on the main thread; the subscription sits in
        // compositeDisposable with the fragment's other timers.
        val disposable = Observable.timer(3, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Long>() {
                    override fun onNext(t: Long) {
                        mPopupWindow.dismiss()
                    }

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}
                })
        compositeDisposable.add(disposable)
    }

    /**
     * Tracks tab visibility in a pager. When shown, it loads the first page if nothing is loaded
     * yet and onViewCreated did not load; otherwise it runs the staleness check. When hidden, it
     * stamps lastLoadTime and detaches currentItem.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        visible = isVisibleToUser
        if (isVisibleToUser) {
            super.onResume()
            if (firstLoad && !loadByCreate) {
                loadFirstPage()
                return
            }
            refreshIfStale()
        } else {
            lastLoadTime = System.currentTimeMillis()
            currentItem = MainHotNewEntity.Ob()
        }
        Log.d("visiblehint", "mainhot2->" + isVisibleToUser)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: ShowLikeToastEventEntity) {
        // Same one-time flow as the follow tip, but keyed on liked and the like-tip flag, anchored
        // to the praise button with a 94 dp bubble and dismissed after 6 s.
        val item = mAdapter!!.data[event.position] as MainHotNewEntity.Ob
        if (item.liked == 1) {
            return
        }
        if (Settings.getInstance().getGuideMode() == 0) {
            return
        }
        if (Settings.getInstance().isShowLikeTip()) {
            Settings.getInstance().setShowLikeTip(false)
        } else {
            return
        }

        val vDecorView = mAdapter?.getViewByPosition(event.position, R.id.iv_praise)!!
        val vCustomJZPlayer = mAdapter?.getViewByPosition(event.position, R.id.play_view) as CustomJZPlayer
        if (vCustomJZPlayer.screen == 1) {
            return
        }
        val mPopupWindow = PopupWindow(activity!!)

        mPopupWindow.contentView = View.inflate(activity, R.layout.default_like_bubble, null)
        mPopupWindow.setBackgroundDrawable(ColorDrawable(0))
        mPopupWindow.isOutsideTouchable = true


        val x = DensityUtils.dp2px(94f)
        val y = DensityUtils.dp2px(33f)
        mPopupWindow.showAsDropDown(vDecorView, -x / 2 + vDecorView.width / 2, -vDecorView.height - y - DensityUtils.dp2px(3f))
        var disposable = Observable.timer(6, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Long>() {
                    override fun onNext(t: Long) {
                        mPopupWindow.dismiss()
                    }

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}
                })
        compositeDisposable.add(disposable)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: SynchronizationEvent) {
        // Applies counter deltas reported elsewhere to currentItem and redraws every row.
        // LikeCount with -1 clears liked and any other value sets it, so like_count 10 with
        // operation 1 becomes 11. FollowCount stores operation itself as is_attention, and share
        // deltas go to both the item and its target.
        when (event.type) {
            SynchronizationEvent.EventType.LikeCount -> {
                if (event.operation == -1) {
                    currentItem.liked = 0
                } else {
                    currentItem.liked = 1
                }
                currentItem.target.like_count = currentItem.target.like_count + event.operation
            }
            SynchronizationEvent.EventType.PlayCount ->
                currentItem.target.play_count = currentItem.target.play_count + event.operation
            SynchronizationEvent.EventType.CommentCount ->
                currentItem.target.comments_count = currentItem.target.comments_count + event.operation
            SynchronizationEvent.EventType.FollowCount ->
                currentItem.is_attention = event.operation
            SynchronizationEvent.EventType.ShareCount -> {
                currentItem.share_count = currentItem.share_count + event.operation
                currentItem.target.share_count = currentItem.target.share_count + event.operation
            }
            else -> {
            }
        }
        // Rows change only if currentItem is the same object as an adapter row.
        mAdapter?.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Every view getter reads mRootView, so it has to be assigned here before initViews runs.
        this.mRootView = inflater.inflate(R.layout.fragment_main_hot_new2, container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews has to run before loadFirstPage because the presenter's callbacks write to the
        // adapter and views it sets up.
        initViews()
        if (loadByCreate) {
            loadFirstPage()
        }
        initLocation()
    }

    /**
     * Sticky, so an event posted before registration still arrives at register time; it redraws
     * the row at ChoosePhotoPresenter.pendingIndex when that index is not -1.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: SelectLocalPhotoEvent) {
        if (ChoosePhotoPresenter.pendingIndex != -1) {
            mAdapter?.notifyItemChanged(ChoosePhotoPresenter.pendingIndex)
            Log.d("template_create", "onReceiveEvent_SelectLocalPhotoEvent")
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: QuickCreateEvent) {
        // Same redraw as the photo-selection handler, for the quick-create event.
        if (ChoosePhotoPresenter.pendingIndex != -1) {
            mAdapter?.notifyItemChanged(ChoosePhotoPresenter.pendingIndex)
            Log.d("template_create", "onReceiveEvent_QuickCreateEvent")
        }
    }

    /**
     * Pauses the adapter's videos and then the global player; exceptions from the global pause are
     * printed, not thrown.
     */
    override fun onPause() {
        super.onPause()
        Log.d("pause", "mainhot2")
        (mAdapter as MainHot2Adapter).pauseVideo()

        try {
            Jzvd.goOnPlayOnPause()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("CheckResult")
    override fun onResume() {
        super.onResume()
        Log.d("resume", "mainhot2")
        // Observable.timer runs on RxJava's computation scheduler by default, so
        // ResumeCheckConsumer gets its tick off the main thread after one second.
        val timer = Observable.timer(1000, TimeUnit.MILLISECONDS)
        timer.subscribe(ResumeCheckConsumer(this))
        Jzvd.goOnPlayOnResume()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: ShakeLikeEventEntity) {
        try {
            // A row that is not bound yields null, and the cast then throws; the catch prints it
            // and skips the shake.
            val vLike = mAdapter?.getViewByPosition(event.position, R.id.iv_praise) as View
            shakeView(vLike)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: RefreshMainTabEvent) {
        // Tab 1 only; refreshData still needs the tab to be visible.
        if (event.index == 1) {
            refreshData()
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: RefreshMainTabEventEntity) {
        // For tab 1: an empty extra runs the staleness check, forceRefresh refreshes unless the
        // last stamp is within 1 s, and any other extra reloads with it after 3 s.
        if (event.index == 1) {
            if (TextUtils.isEmpty(event.extra)) {
                refreshIfStale()
            } else {
                if (TextUtils.equals("forceRefresh",event.extra)){
                    if (Math.abs(lastLoadTime - System.currentTimeMillis()) > 1000) {
                        refreshData()
                    }
                }else{
                    val disposable = Observable.timer(3, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { reloadWithExtra(event.extra) }
                    compositeDisposable.add(disposable)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(event: VideoSendGiftEvent) {
    }

    /**
     * Works like refreshData but also sends extra, and it does not check visibility.
     */
    override fun reloadWithExtra(extra: String) {
        val netErrorPage = net_error_page
        if (netErrorPage.visibility == View.VISIBLE) {
            netErrorPage.visibility = View.GONE
            loading_page.visibility = View.VISIBLE
        }
        swipe_refresh.isRefreshing = true

        try {
            val params = hashMapOf(
                    "category_id" to categoryId.toString(),
                    "seq" to "0",
                    "length" to "20",
                    "page" to "0",
                    "extra" to extra
            )
            val disposable = presenter.loadData(params)
            compositeDisposable.add(disposable)

        } catch (e: Exception) {
            Log.d("map data error", "")
            e.printStackTrace()
        }
    }

    fun getFirstVisible() = firstVisible

    fun getLastVisible() = lastVisible

    /**
     * Undoes what initViews and initLocation set up; mTracker and locationClient are lateinit, so
     * both methods must have run first.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        pendingAction = -1;
        pendingItem =  null
        EventBus.getDefault().unregister(this)
        mTracker.release()
        locationClient.unRegisterLocationListener(listener)
        locationClient.stop()
    }


    /**
     * Accepts at most one launch per 400 ms and rebuilds the explosion provider on every call. A
     * toSelf launch waits 300 ms, and launchLike's return value is added to vScrollOffset.
     */
    fun explodeLike(v: View, toSelf: Boolean) {

        if (System.currentTimeMillis() - vLastClickTime < vClickInterval) {
            return
        }
        vLastClickTime = System.currentTimeMillis()

        val origLocation = IntArray(2)
        val destLocation = IntArray(2)

        val provider = ExplosionProviderBuilder(activity!!).run {
            setCircle(intArrayOf(R.drawable.explosion_circle_rainbow,
                    R.drawable.explosion_dot_rainbow_1, R.drawable.explosion_dot_rainbow_2,
                    R.drawable.explosion_dot_rainbow_3, R.drawable.explosion_dot_rainbow_4,
                    R.drawable.explosion_dot_rainbow_5, R.drawable.explosion_dot_rainbow_6,
                    R.drawable.explosion_dot_rainbow_7, R.drawable.explosion_dot_rainbow_8,

                    R.drawable.love_explosion_dot_pink_1,
                    R.drawable.love_explosion_dot_pink_2, R.drawable.love_explosion_dot_pink_3,
                    R.drawable.love_explosion_dot_pink_4, R.drawable.love_explosion_dot_red_1,
                    R.drawable.love_explosion_dot_red_2, R.drawable.love_explosion_dot_red_3,
                    R.drawable.love_explosion_dot_red_4, R.drawable.love_explosion_dot_pink_5)

            )
            setDiamond(intArrayOf(R.drawable.super_like_diamond_glod_1, R.drawable.super_like_diamond_glod_2,
                    R.drawable.super_like_diamond_glod_3, R.drawable.super_like_diamond_glod_4,
                    R.drawable.super_like_diamond_glod_5, R.drawable.super_like_diamond_glod_6,
                    R.drawable.super_like_diamond_glod_7, R.drawable.super_like_diamond_glod_8,
                    R.drawable.super_like_diamond_glod_9, R.drawable.super_like_diamond_glod_10))
            setEmpty(intArrayOf(R.drawable.super_like_text_1, R.drawable.super_like_text_2,
                    R.drawable.super_like_text_3))
            build()
        }
        super_like_layout.setProvider(provider)

        v.getLocationOnScreen(origLocation)
        super_like_layout.getLocationOnScreen(destLocation)

        val x = origLocation[0] + v.width / 2
        // x is the tapped view's raw screen center, while y is made relative to
        // super_like_layout's top. Example: a 40x40 view at screen (100, 800) with the layout top
        // at 200 gives x = 120 and y = 620.
        val y = origLocation[1] - destLocation[1] + v.height / 2
        vRunnable = Runnable { vScrollOffset += super_like_layout.launchLike(x, y, DensityUtils.dp2px(125f)) }
        if (toSelf) {
            vHandler.postDelayed(vRunnable, 300.toLong())
        } else {
            vHandler.post(vRunnable)
        }
    }

    /**
     * Resets the offset. With immediately set, it removes the launch if it has not run yet;
     * otherwise it cancels all like animations after 300 ms. Nothing happens if explodeLike never
     * ran.
     */
    fun cancelLikeAnimation(v: View, immediately: Boolean): Unit {
        vScrollOffset = 0
        vRunnable?.let {
            if (immediately) {
                vHandler.removeCallbacks(it)
            } else {
                vHandler.postDelayed(Runnable { super_like_layout.cancelAllLikeAnimation() }, 300.toLong())
            }
        }
    }

    /**
     * Follows through FollowTask when logged in; otherwise it stores pendingAction 1 so loginEvent
     * replays the follow.
     */
    internal fun followAuthor(item: MainHotNewEntity.Ob, position: Int, on: Boolean = false) {
        val action = "follow"
        if (!checkLogin(action)) {
            pendingAction = 1
            pendingItem = item
            pendingPosition = position
        } else {
            FollowTask(this, item, position, on).execute()
        }
    }

    /**
     * Likes through LikeTask when logged in; otherwise it stores pendingAction 0 for loginEvent to
     * replay.
     */
    internal fun likeItem(item: MainHotNewEntity.Ob, position: Int, on: Boolean = false) {
        val action = "like"
        if (checkLogin(action)) {
            LikeTask(this, item, on, position).execute()
        } else {
            pendingAction = 0
            pendingPosition = position
            pendingItem = item
        }
    }

    /**
     * Opens the detail screen for the row that contains view. Nothing launches if the video
     * container or the player cannot be found in it.
     */
    fun openVideoPlay(item: MainHotNewEntity.Ob, view: View, scrollToComment: Boolean, showInput: Boolean) {
        val videoContainer = ViewUtils.findViewFromView(view, R.id.cl_video_container)
        if (videoContainer != null && videoContainer is ViewGroup) {
            val playView = ViewUtils.findViewFromView(videoContainer, R.id.play_view)
            if (playView is CustomJZPlayer) {
                // Hand the running player over to the detail page so playback continues there
                if (playView.mediaInterface != null && playView.mediaInterface.currentPosition >= 1000 && !playView.completed) {
                    if (playView.mediaInterface.isPlaying) {
                        playView.findViewById<ImageView>(R.id.start)?.callOnClick()
                    }
                    videoContainer.removeView(playView)
                    playView.cloneAJzvd(videoContainer)
                    Jzvd.CONTAINER_LIST.add(videoContainer)
                    JzvdManager.getInstance().setJzvd(playView)
                    val jzMediaInterface = playView.mediaInterface
                    JzvdManager.getInstance().setMediaInterface(jzMediaInterface)
                    // Video size is only read from an Ijk player; other media types leave
                    // JzvdManager's size unchanged.
                    if (jzMediaInterface is JZMediaIjk) {
                        JzvdManager.getInstance().setVideoWidth(jzMediaInterface.ijkMediaPlayer.videoWidth)
                        JzvdManager.getInstance().setVideoHeight(jzMediaInterface.ijkMediaPlayer.videoHeight)
                    }
                    val builder = VideoPlayWithCommentActivity_C.Launcher(context, "", item.target.id)
                    // Reads mData, so a first-page response must already be loaded; the scene and
                    // trace ids come from the latest one.
                    builder.setDmInfo(mData.dm_scene_id, mData.dm_trace_id, item.dm_item_id)
                    builder.setLogoUrl(item.logo_url)
                    builder.setNeedPlayContinue(true)
                    builder.setShowAllComment(scrollToComment)
                    builder.setShowKeyBoard(showInput)
                    builder.launch()
                    return
                }
                val builder = VideoPlayWithCommentActivity_C.Launcher(context, "", item.target.id)
                builder.setDmInfo(mData.dm_scene_id, mData.dm_trace_id, item.dm_item_id)
                builder.setLogoUrl(item.logo_url)
                builder.setShowAllComment(scrollToComment)
                builder.setShowKeyBoard(showInput)
                builder.launch()
            }
        }
    }

    /**
     * Logs the stat event and then builds the menu: not-interested appears only when
     * not_interest_flag is 1, followed by report and a red cancel. Clicks go to MoreMenuListener
     * with the item.
     */
    internal fun showMoreMenu(item: MainHotNewEntity.Ob, position:Int) {
        StatUtil.onEvent(51704005, buildTraceParams(item,position))
        var mOptionsDialog = OptionsDialog(activity!!)
        val listString = ArrayList<PopupItem>()

        if(item.not_interest_flag == 1){
            listString.add(PopupItem("not_interested","不感兴趣"))
        }
        listString.add(PopupItem("report","举报"))
        listString.add(PopupItem("cancel","取消",resources.getColor(R.color.red_bar_E42724)))
        mOptionsDialog.setItems(listString)

        mOptionsDialog.setOnItemClickListener(MoreMenuListener(this, item))

        mOptionsDialog.show()
    }

    internal fun showExpiredDialog(kind: String) {
        val dialog = CommonDialog(context)
        // Puts kind in place of the {text} placeholder of the string resource and shows it in a
        // single-button dialog.
        val message = MyApplication.getStringById(R.string.expired_drop_feedback_tips).replace("{text}", kind)
        dialog.setMessage(message)
        dialog.setSingleButton(true)
        dialog.show()
    }


    internal fun showPopupAt(item: MainHotNewEntity.Ob, position: Int) {

        //姓名Popup
        val mDecorViewName = mAdapter?.getViewByPosition(position, R.id.text_author_name) ?: return

        val mPopupWindowName = PopupWindow(activity!!)

        mPopupWindowName.contentView = View.inflate(activity, R.layout.item_main_hot_new_fgt_author_name_popup, null)
        mPopupWindowName.setBackgroundDrawable(ColorDrawable(0))
        mPopupWindowName.isOutsideTouchable = false

        val yOff = DensityUtils.dp2px(76f)
        val cardHeight = DensityUtils.dp2px(28f)
        // Places the card 5 dp right of the name and raises it by its 28 dp height minus 3 dp;
        // outside touches do not close it, only the 3 s timer below.
        mPopupWindowName.showAsDropDown(mDecorViewName, mDecorViewName.width + DensityUtils.dp2px(5f), -cardHeight + DensityUtils.dp2px(3f))

        val disposable = Observable.timer(3, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Long>() {
                    override fun onNext(t: Long) {
                        mPopupWindowName.dismiss()
                    }

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}
                })
        compositeDisposable.add(disposable)
    }

    /**
     * Flips is_pressed, redraws that row and logs the stat event.
     */
    internal fun togglePressed(item: MainHotNewEntity.Ob, adapter: BaseQuickAdapter<Any, BaseViewHolder>, position: Int) {
        item.is_pressed = !item.is_pressed
        adapter.notifyItemChanged(position)
        StatUtil.onEvent(51704006, buildTraceParams(item, position))
    }

    /**
     * Moves the view 5 px left and back: repeatCount 4 with REVERSE gives five 100 ms passes,
     * about 500 ms, and without fillAfter the view is back in place when the animation ends.
     */
    private fun shakeView(view: View) {
        val anim = TranslateAnimation(0F, -5F, 0F, 0F)
        anim.interpolator = OvershootInterpolator()
        anim.duration = 100
        anim.repeatCount = 4
        anim.repeatMode = Animation.REVERSE
        view.startAnimation(anim)
    }

    /**
     * Builds the shared stat map with item ids, trace fields, device id, location and list
     * position, all as strings. Entries from map are put last and overwrite matching keys, so
     * passing position=7 replaces the index.
     */
    fun buildTraceParams(item: MainHotNewEntity.Ob, index:Int, map: HashMap<String, String> = HashMap()):HashMap<String, String>{
        val params: HashMap<String, String> = hashMapOf(
                "item_id" to "${item.target.id}",
                "item_type" to item.target_type,
                "topic_id" to "${item.topic_id}",
                "scene_id" to "${item.scene_id}",
                "flag_id" to "${item.flag_id}",
                "trace_id" to item.traceId,
                "trace_info" to item.traceInfo,
                "imei" to StatUtil.getDeviceId2(),
                "longitude" to longitude.toString(),
                "latitude" to latitude.toString(),
                "position" to "${index}"
        )
        params.putAll(map)
        return params
    }

    /**
     * Accessors for the helper classes that are given this fragment.
     */
    fun getPresenter(): MainHotPresenter = presenter
    fun getScrollOffset(): Int = vScrollOffset
    fun getScrollRunnable(): Runnable? = vRunnable
    fun setScrollOffset(scrollOffset: Int) {
        this.vScrollOffset = scrollOffset
    }

    fun setRefreshInterval(interval: Int) {
        this.showRefreshInterval = interval
    }

    /**
     * Returns the handler that explodeLike and cancelLikeAnimation post to.
     */
    override fun getHandler(): Handler = vHandler

    fun setFirstVisible(firstVisible: Int) {
        this.firstVisible = firstVisible
    }

    fun setLastVisible(lastVisible: Int) {
        this.lastVisible = lastVisible
    }

    /**
     * Takes effect on the next updateActivityEntry call; it does not hide an entry that is already
     * shown.
     */
    fun setActivityDismissed(activityDismissed: Boolean) {
        this.activityDismissed = activityDismissed
    }

    /**
     * Feeds the child-scroll callback set in initViews, which decides whether pull-to-refresh can
     * start.
     */
    fun setScrollY(scrollY:Int){
        this.scrollY = scrollY
    }
}
