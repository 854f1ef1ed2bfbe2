/*
 * Shows one topic's detail page: a collapsing header with the topic's info, a tabbed ViewPager of
 * topic feeds or web pages, a join bar, and follow and share actions. onCreate binds the views and
 * resolves topicId. initView wires the app-bar offset and pull-to-refresh listeners, and initData
 * asks the presenter to load the header. When showSuccessView receives the
 * TopicAllDetailHeadEntity, it stores it in mData, fills the header, builds the tabs with
 * setupTabs, and attaches the click handlers that read mData, so those handlers work only after a
 * successful load. Refresh state is shared between this activity and its feed fragments through
 * mIsRefreshing, currentFragment and topicParam. The follow tasks keep mData.is_follow in step
 * with both follow buttons.
 */
package cn.galvivo.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.Tab
import cn.galvivo.bean.TopicAllDetailHeadEntity
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity
import cn.galvivo.modules.main.model.bean.RequestShareBody
import cn.galvivo.modules.main.ui.fragment.H5CommonFragment
import cn.galvivo.modules.main.ui.views.VerticalSwipeRefreshLayout
import cn.galvivo.mvp.presenter.TopicAllDetailPresenter
import cn.galvivo.net.ServerApi
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.adapter.TopicAllDetailPagerAdapter
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.fragment.TopicAllFragment
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.ui.view.momotablayout.MomoTabLayout
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtil
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.StatusBarUtil
import analytics2.StatUtil
import app.util2.ImageLoader
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import org.json.JSONObject
import widget.FixedSpeedScroller
import java.util.HashMap
import mvpcontract.TopicAllDetailView

/**
 * The route path lets the router library open this screen by path. The class also acts as the
 * detail view for the presenter and as the refresh callback for its feed fragments.
 */
@Route(path = "/main/TopicAllDetailActivity")
class TopicAllDetailActivity : BaseActivity(), TopicAllDetailView, TopicAllFragment.RefreshCallback {

    /**
     * Pull-to-refresh is enabled only while the app bar is fully expanded (see
     * updateRefreshEnabled), and a pull goes to onRefreshTriggered.
     */
    private var swipeRefreshLayout: VerticalSwipeRefreshLayout? = null
    /**
     * Two offset listeners are attached here: one toggles refresh and one cross-fades the header.
     */
    private var appBarLayout: AppBarLayout? = null
    /**
     * Fades out as the toolbar header fades in, and is forced to 250dp high when the topic has no
     * group.
     */
    private var headerLayout: RelativeLayout? = null
    private var backButton: ImageView? = null
    private var backgroundImage: ImageView? = null

    private var titleText: TextView? = null
    private var nameText: TextView? = null
    private var descriptionView: TextView? = null

    private var groupLayout: LinearLayout? = null
    private var groupManagerText: TextView? = null
    private var participantCountView: TextView? = null
    private var topicListButton: TextView? = null
    private var participantButton: TextView? = null
    private var shareButton: ImageView? = null

    /**
     * Public because UnfollowTask updates both follow buttons from outside this class.
     */
    var followButton: TextView? = null
    var bottomFollowButton: TextView? = null

    private var loadingView: RelativeLayout? = null
    private var errorView: LinearLayout? = null

    private var viewPager: ViewPager? = null
    private var tabLayout: MomoTabLayout? = null

    /**
     * Shown only on feed tabs of topics whose topic_status is 1 or 999, and hidden after a
     * participant click.
     */
    private var joinBar: LinearLayout? = null

    /**
     * Both toolbar header views get a top margin equal to the status bar height and are
     * cross-faded by updateHeaderAlpha.
     */
    private var toolbarHeaderLayout: RelativeLayout? = null
    private var toolbarHeaderContainer: LinearLayout? = null

    private var collapsingToolbar: CollapsingToolbarLayout? = null

    /**
     * Holds the feed fragment that refreshes go to. setupTabs first sets it to the last registered
     * TopicAllFragment, then onPageSelected sets it to the selected one. It stays uninitialized
     * until tabs exist, which onRefreshTriggered checks.
     */
    lateinit var currentFragment: TopicAllFragment
    lateinit var mPagerAdapter: TopicAllDetailPagerAdapter
    /**
     * Guards against starting a second refresh before refreshedData clears the flag.
     */
    var mIsRefreshing: Boolean = false
    /**
     * Always a string: either the JSON topic_id or the int extra converted to text, which is "0"
     * when the extra is absent.
     */
    var topicId: String = ""
    private val defaultTopicParam = "latest"
    /**
     * The tab selected first. setupTabs resets it to 0 when there are too few tabs; for example,
     * with one tab the count is 1, and 1 >= 1 gives index 0.
     */
    var mTabIndex = 1 //tab index
    var mCurrentPagePosition = 1//满足tab预加载后, ViewPager的currentPosition
    /**
     * An empty entity until showSuccessView replaces it, so stat events fired before loading carry
     * its default id.
     */
    var mData = TopicAllDetailHeadEntity()
    /**
     * Set to true only in showSuccessView for an open topic and never cleared. onResume uses it to
     * bring back a join bar that onParticipantClick hid.
     */
    var isShownJoinTopic = false//标记一下是否显示了参加话题

    lateinit var mPresenter: TopicAllDetailPresenter

    /**
     * The sort parameter passed to the current fragment's refreshData. It starts as "latest" and
     * follows the selected fragment's getTopicParam.
     */
    var topicParam = defaultTopicParam

    /**
     * A custom scroller injected into the ViewPager in setupTabs with a 1000 ms duration.
     */
    lateinit var mPagerScroller: FixedSpeedScroller

    private val logTag: String = "TopicAllDetailActivity---"


    companion object {
        /**
         * 打开TopicAllDetailActivity，需要传入对应的topicId
         */
        fun start(context: Context?, topicId: Int) {
            // Does nothing for a null context. The id goes in as an Int extra under "topicId",
            // which onCreate reads only when there is no "data" extra.
            if (context != null) {
                val intent = Intent()
                intent.setClass(context, TopicAllDetailActivity::class.java)
                intent.putExtra("topicId", topicId)
                ActivityUtils.startActivity(intent)
            }
        }
    }


    /**
     * The view argument is unused. The button routes through onBackPressed, so the header button
     * and system back log the same event.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onBackButtonClick(view: View) {
        onBackPressed()
    }

    /**
     * Registers a second offset listener that drives the header cross-fade through
     * updateHeaderAlpha.
     */
    fun initHeaderAlphaListener() {
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, verticalOffset -> updateHeaderAlpha(layout, verticalOffset) })
    }

    /**
     * Logs the event first. If backFuncView exists but is disabled, the press does nothing and the
     * activity stays open; finish runs only when backFuncView is null.
     */
    override fun onBackPressed() {
        StatUtil.onEvent(52304001, hashMapOf(
                "topicId" to "${mData.id}"
        ))
        val backFuncBackground = backFuncView
        if (backFuncBackground != null) {
            //返回事件特殊处理，仅在返回视图可用时触发点击
            if (backFuncBackground.isEnabled) {
                backFuncBackground.performClick()
            }
        } else {
            finish()
        }
    }


    /**
     * The alpha is the collapse distance over 400px, clamped to 0..1. For example, an offset of
     * -200 gives 0.5 and -600 gives 1.5, which is clamped to 1. The toolbar header takes alpha
     * while the header and its container take 1 - alpha, so one fades in as the other fades out.
     * Above 0.9, the status bar switches to light mode.
     */
    private fun updateHeaderAlpha(layout: AppBarLayout, verticalOffset: Int) {
        var alpha = (-verticalOffset * 1f) / 400
        if (alpha > 1.0f)
            alpha = 1.0f
        if (alpha < 0.0f)
            alpha = 0.0f

        if (alpha > 0.9f) {
            StatusBarUtil.setStatusBarLightMode(this, true)
        } else {
            StatusBarUtil.setStatusBarLightMode(this, false)
        }

        toolbarHeaderLayout?.alpha = alpha
        headerLayout?.alpha = 1 - alpha
        toolbarHeaderContainer?.alpha = 1 - alpha
    }


    /**
     * AppBarLayout offsets are 0 when fully expanded and negative while collapsing, so refresh is
     * allowed only at the top.
     */
    private fun updateRefreshEnabled(layout: AppBarLayout, verticalOffset: Int) {
        swipeRefreshLayout?.isEnabled = verticalOffset >= 0
    }


    /**
     * Skips the call if a refresh is still running. With a fragment, refreshData runs with the
     * current topicParam and the fragment ends the refresh through refreshedData. Without a
     * fragment, the refresh ends at once so the spinner does not hang.
     */
    private fun onRefreshTriggered() {
        if (!mIsRefreshing) {
            mIsRefreshing = true
            if (this::currentFragment.isInitialized) {
                currentFragment.refreshData(topicParam)
            } else {
                refreshedData()
            }
        }
    }

    /**
     * RefreshCallback hook, registered on fragments in setupTabs: it stops the spinner and clears
     * the guard so the next pull can start.
     */
    override fun refreshedData() {
        LogUtil.d(logTag, "refreshedData")
        swipeRefreshLayout?.isRefreshing = false
        mIsRefreshing = false
    }


    /**
     * Jumps to the group's route. The group layout is visible only when group_id is non-zero.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onGroupClick(view: View) {

        StatUtil.onEvent(52508001, hashMapOf(
                "topicId" to "${mData.id}"
        ))

        UnifyJumpHandler.INS.jump(this, mData.group_info.route, false)
    }

    /**
     * Uses the entity captured when showSuccessView attached the listener, and logs mData's id.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onUserListClick(data: TopicAllDetailHeadEntity, view: View) {
        StatUtil.onEvent(52304003, hashMapOf(
                "topicId" to "${mData.id}"
        ))

        UnifyJumpHandler.INS.jump(this, data.user_list_route, false)
    }

    @Suppress("UNUSED_PARAMETER")
    fun onTopicListClick(data: TopicAllDetailHeadEntity, view: View) {
        StatUtil.onEvent(52304004, hashMapOf(
                "topicId" to "${mData.id}"
        ))
        UnifyJumpHandler.INS.jump(this, data.topic_list_route, false)
    }

    /**
     * Hides the join bar after jumping. onResume shows it again when isShownJoinTopic is set.
     * Topics flagged immutable also log the goods fields, with button_type falling back to "" when
     * the button text is null.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onParticipantClick(data: TopicAllDetailHeadEntity, view: View) {
        StatUtil.onEvent(52304016, hashMapOf(
                "topicId" to "${mData.id}"
        ))

        UnifyJumpHandler.INS.jump(this, data.participant_route, false)

        joinBar?.visibility = View.GONE

        if (mData.immutable) {
            val params: MutableMap<String, String> = HashMap()
            params["topic_id"] = topicId
            params["topic_name"] = mData.name
            params["target_goods_id"] = mData.crs_pkg_goods_id.toString()
            params["target_goods_name"] = mData.crs_pkg_goods_name
            params["button_type"] = mData.participant_btn_text ?: ""
            StatUtil.onEvent(63002025, params)
        }

    }

    /**
     * Logged-out users are sent to login with the "share" source and the share sheet is skipped.
     * Otherwise a share body of kind "topic" is built from topicId.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onShareClick(view: View) {

        StatUtil.onEvent(52304002, hashMapOf(
                "topicId" to "${mData.id}"
        ))


        if (!ServerHandler.isLoggedIn()) {
            DefaultWechatLoginActivity.showActivity(this, "share", false)
            return
        }

        val body = RequestShareBody().apply {
            id = topicId
            kind = "topic"
        }
        CommonShareActivity.start(this, body)

    }


    /**
     * An is_follow of 0 means not followed. Any other value is treated as followed and leads to
     * the unfollow confirmation. The "selected" stat records the state before the click.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onFollowClick(view: View) {
        if (0 == mData.is_follow) {
            doFollow()
            StatUtil.onEvent(53010001, mapOf(
                    "selected" to "no"
            ))

        } else {
            unfollow()
            StatUtil.onEvent(53010001, mapOf(
                    "selected" to "yes"
            ))
        }
    }

    /**
     * Behaves the same as onFollowClick, for the bottom button.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onBottomFollowClick(view: View) {
        if (0 == mData.is_follow) {
            doFollow()
            StatUtil.onEvent(53010001, mapOf(
                    "selected" to "no"
            ))

        } else {
            unfollow()
            StatUtil.onEvent(53010001, mapOf(
                    "selected" to "yes"
            ))


        }
    }


    /**
     * Returns early unless AppUtil.afterLogin passes. followTarget runs in the background, and
     * only a result of 1 restyles both buttons and sets mData.is_follow to 1; a null or any other
     * result just dismisses the progress dialog.
     */
    @SuppressLint("StaticFieldLeak")
    fun doFollow() {
        if (!AppUtil.afterLogin(this))
            return

        val dialog = AppUtil.showProgressDialog(this, MyApplication.getToString(2131888399))
        object : AsyncTask<String, Void, Int>() {
            override fun doInBackground(vararg params: String): Int? {
                return ServerApi.followTarget("topic", topicId)
            }

            override fun onPostExecute(result: Int?) {
                AppUtil.safeDismiss(dialog)

                if (null != result)
                    if (1 == result) {
                        followButton?.text = resources.getString(2131887029)
                        followButton?.setTextColor(resources.getColor(2131099778))
                        bottomFollowButton?.text = resources.getString(2131887029)
                        bottomFollowButton?.setTextColor(resources.getColor(2131099778))
                        bottomFollowButton?.setBackgroundResource(2131235374)
                        ToastUtil.show("关注成功")
                        mData.is_follow = 1
                    }
            }
        }.execute()
    }

    /**
     * Asks for confirmation first. Confirm starts UnfollowTask with a progress dialog, and cancel
     * changes nothing.
     */
    @SuppressLint("StaticFieldLeak")
    fun unfollow() {
        if (!AppUtil.afterLogin(this)) {
            return
        }

        CommonDialog.showTwoButtons(this, getString(2131886688),
                getString(2131886687), getString(2131886566),
                object : CommonDialog.ActionListener {
                    override fun onConfirm() {
                        val dialog = AppUtil.showProgressDialog(this@TopicAllDetailActivity, MyApplication.getToString(2131888399))
                        UnfollowTask(this@TopicAllDetailActivity, dialog).execute()
                    }

                    override fun onCancel() {

                    }
                })
    }


    /**
     * topicId must be resolved and mPresenter created before initData runs, because the load
     * request uses both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)

        setContentView(2131558818)

        joinBar = findViewById(R.id.join_bar)
        backButton = findViewById(R.id.back_button)
        appBarLayout = findViewById(R.id.app_bar_layout)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        loadingView = findViewById(R.id.loading_view)
        errorView = findViewById(R.id.error_view)
        titleText = findViewById(R.id.title_text)
        nameText = findViewById(R.id.name_text)
        descriptionView = findViewById(R.id.description_view)
        participantCountView = findViewById(R.id.participant_count_view)
        headerLayout = findViewById(R.id.header_layout)
        groupLayout = findViewById(R.id.group_layout)
        groupManagerText = findViewById(R.id.group_manager_text)
        backgroundImage = findViewById(R.id.background_image)
        topicListButton = findViewById(R.id.topic_list_button)
        participantButton = findViewById(R.id.participant_button)
        shareButton = findViewById(R.id.share_button)
        followButton = findViewById(R.id.follow_button)
        bottomFollowButton = findViewById(R.id.bottom_follow_button)
        viewPager = findViewById(R.id.view_pager)
        tabLayout = findViewById(R.id.tab_layout)
        toolbarHeaderLayout = findViewById(R.id.toolbar_header_layout)
        toolbarHeaderContainer = findViewById(R.id.toolbar_header_container)
        collapsingToolbar = findViewById(R.id.collapsing_toolbar)

        // A JSON "data" extra takes precedence. optString returns "" when topic_id is missing, so
        // the fallback to the int extra happens only when "data" is null or empty.
        val stringExtra = intent.getStringExtra("data")
        topicId = if (!stringExtra.isNullOrEmpty()) {
            val jsonObject = JSONObject(stringExtra)
            jsonObject.optString("topic_id")
        } else {
            intent.getIntExtra("topicId", 0).toString()
        }

        mPresenter = TopicAllDetailPresenter(this)

        initView()
        initData()
    }


    /**
     * Re-applies the join bar state after returning, for example from the participant page that
     * onParticipantClick opened.
     */
    override fun onResume() {
        super.onResume()
        joinBar?.visibility = if (isShownJoinTopic) View.VISIBLE else View.GONE
    }

    /**
     * The returned disposable is kept in the base activity's mCompositeDisposable.
     */
    fun initData() {
        val disposable = mPresenter.loadTopicDetail(topicId)
        mCompositeDisposable.add(disposable)
    }


    /**
     * Wires the back button, the status-bar layout (on API 23 and above), the refresh-enable
     * listener, the refresh handler and the header fade.
     */
    fun initView() {

        backButton?.setOnClickListener { view ->
            onBackButtonClick(view)
        }


        // Android 6.0 及以上设置沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyImmersiveLayout()
        }
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, verticalOffset -> updateRefreshEnabled(layout, verticalOffset) })
        swipeRefreshLayout?.setOnRefreshListener { this.onRefreshTriggered() }

        initHeaderAlphaListener()
    }


    /**
     * The collapsed toolbar keeps a minimum height of 90dp plus the status bar. Both toolbar
     * headers are pushed down by the status bar height so their content sits below it.
     */
    fun applyImmersiveLayout() {

        StatusBarUtil.setStatusBarColor(this, resources.getColor(2131100648))//状态栏颜色

        StatusBarUtil.setStatusBarLightMode(this, true)//状态栏深色

        //title Set height & margin
        val statusBarHeight = StatusBarUtil.getStatusBarHeight()
        collapsingToolbar?.minimumHeight = DensityUtils.dp2px(90f) + statusBarHeight

        // Parameters that are not MarginLayoutParams are replaced with a MarginLayoutParams built
        // from them so topMargin can be set.
        var params: ViewGroup.MarginLayoutParams? = toolbarHeaderContainer?.layoutParams as? ViewGroup.MarginLayoutParams
        if (params == null) {
            params = ViewGroup.MarginLayoutParams(toolbarHeaderContainer?.layoutParams)
        }
        params.topMargin = statusBarHeight
        toolbarHeaderContainer?.layoutParams = params

        params = toolbarHeaderLayout?.layoutParams as? ViewGroup.MarginLayoutParams
        if (params == null) {
            params = ViewGroup.MarginLayoutParams(toolbarHeaderLayout?.layoutParams)
        }
        params.topMargin = statusBarHeight
        toolbarHeaderLayout?.layoutParams = params

    }


    /**
     * 初始化Tabs数据
     */
    fun setupTabs(list: List<Tab>, topicId: String, topicName: String) {

        // A new adapter is built from the loaded tabs each time this runs.
        mPagerAdapter = TopicAllDetailPagerAdapter(supportFragmentManager, this, list, topicId, topicName)
        viewPager?.adapter = mPagerAdapter
        // Keeps up to four pages on each side alive.
        viewPager?.offscreenPageLimit = 4

        //set refresh callback to Fragment
        for (index in list.indices) {
            if (!list[index].type.equals("h5_page")) {
                val fragment = mPagerAdapter.getItem(index)
                if (fragment is TopicAllFragment) {
                    currentFragment = fragment
                    currentFragment.setRefreshCallback(this)
                }
            }
        }

        tabLayout?.setViewPager(viewPager)


        tabLayout?.setViewPagerOnPageChangeListener(object : MomoTabLayout.PageChangeListener {
            override fun onPageScrollStateChanged(it: Int) {
            }

            override fun onPageScrolled(it: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(it: Int) {
                LogUtil.d(logTag, "TopicAllDetailActivity it = " + it)

                // Before switching, the player of the page being left is reset through its
                // adapter.
                val previousFragment = mPagerAdapter.getItem(mCurrentPagePosition)
                if (previousFragment is TopicAllFragment) {
                    val currentAdapter = previousFragment.adapter
                    currentAdapter?.resetPlayer()
                }

                val fragment = mPagerAdapter.getItem(it)
                mCurrentPagePosition = it
                if (fragment is TopicAllFragment) {
                    fragment.lazyLoad()
                    // The join bar is shown only on feed tabs of topics whose status is 1 or 999,
                    // and it is hidden on web tabs.
                    if (mData.topic_status == 1 || mData.topic_status == 999) {
                        joinBar?.visibility = View.VISIBLE
                    } else {
                        joinBar?.visibility = View.GONE
                    }
                    currentFragment = fragment
                    // Refreshes follow the selected feed's sort parameter.
                    topicParam = currentFragment.getTopicParam()
                } else if (fragment is H5CommonFragment) {
                    joinBar?.visibility = View.GONE
                }
            }

        })

        // 设置默认Tab，防止数组越界
        val tabSize = (viewPager?.adapter as TopicAllDetailPagerAdapter).count
        // Falls back to the first tab and the default parameter when mTabIndex is out of range.
        if (mTabIndex >= tabSize) {
            mTabIndex = 0
            topicParam = defaultTopicParam
        }

        // set current tab
        tabLayout?.currentTab = mTabIndex

        tabLayout?.updateTabSelection(mTabIndex)
        // set current position
        viewPager?.setCurrentItem(mTabIndex, false)
        // Kept in step with the initial page so the next onPageSelected resets the right page's
        // player.
        mCurrentPagePosition = mTabIndex

        // Created after the instant initial jump, so the 1000 ms duration applies to later page
        // changes.
        mPagerScroller = FixedSpeedScroller(this)
        mPagerScroller.setDuration(1000)
        mPagerScroller.injectIntoViewPager(viewPager)
    }


    /**
     * Stores the entity before anything else, because the handlers and setupTabs read mData.
     */
    override fun showSuccessView(data: TopicAllDetailHeadEntity) {
        this.mData = data

        loadingView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        titleText?.text = "#" + mData.name
        nameText?.text = mData.name
        descriptionView?.text = mData.description
        participantCountView?.text = mData.participant_count.toString() + "人参加讨论"

        val params = headerLayout?.layoutParams
        // A group_id of 0 hides the group row and sets the header to 250dp high.
        if (0 != mData.group_id) {
            groupLayout?.visibility = View.VISIBLE
            groupManagerText?.text = "话题由" + mData.group_info.name + "管理"
        } else {
            groupLayout?.visibility = View.GONE
            if (params != null) {
                params.height = AppUtil.dp2px(250f)
            }
            headerLayout?.layoutParams = params
        }

        // An empty bg_image_url leaves the background image unchanged.
        if (!TextUtils.isEmpty(mData.bg_image_url)) {
            ImageLoader.loadImage(this, mData.bg_image_url, 2131100551, backgroundImage)
        }

        groupLayout?.setOnClickListener { this@TopicAllDetailActivity.onGroupClick(it) }
        participantCountView?.setOnClickListener { this@TopicAllDetailActivity.onUserListClick(data, it) }
        topicListButton?.setOnClickListener { this@TopicAllDetailActivity.onTopicListClick(data, it) }


        setupTabs(mData.tabs, topicId, mData.name)



        participantButton?.text = mData.participant_btn_text ?: ""

        // Statuses 1 and 999 count as open: the join bar is shown and remembered. Other statuses
        // hide it, and immutable topics log the same event with button_type "-1".
        if (mData.topic_status == 1 || mData.topic_status == 999) {
            if (mData.immutable) {
                val params: MutableMap<String, String> = HashMap()
                params["topic_id"] = topicId
                params["topic_name"] = mData.name
                params["target_goods_id"] = mData.crs_pkg_goods_id.toString()
                params["target_goods_name"] = mData.crs_pkg_goods_name
                params["button_type"] = mData.participant_btn_text ?: ""
                StatUtil.onEvent(63002024, params)
            }

            joinBar?.visibility = View.VISIBLE
            isShownJoinTopic = true
        } else {
            if (mData.immutable) {
                val params: MutableMap<String, String> = HashMap()
                params["topic_id"] = topicId
                params["button_type"] = "-1"
                params["topic_name"] = mData.name
                params["target_goods_id"] = mData.crs_pkg_goods_id.toString()
                params["target_goods_name"] = mData.crs_pkg_goods_name
                StatUtil.onEvent(63002024, params)
            }
            joinBar?.visibility = View.GONE
        }

        joinBar?.setOnClickListener { this@TopicAllDetailActivity.onParticipantClick(data, it) }
        shareButton?.setOnClickListener { this@TopicAllDetailActivity.onShareClick(it) }

        // Only 1 and 0 restyle the buttons; other values leave the layout defaults.
        if (1 == mData.is_follow) {
            followButton?.text = resources.getString(2131887029)
            followButton?.setTextColor(resources.getColor(2131099778))
            bottomFollowButton?.text = resources.getString(2131887029)
            bottomFollowButton?.setTextColor(resources.getColor(2131099778))
            bottomFollowButton?.setBackgroundResource(2131235374)
        } else if (0 == mData.is_follow) {
            followButton?.text = resources.getString(2131886883)
            followButton?.setTextColor(resources.getColor(2131099812))
            bottomFollowButton?.text = resources.getString(2131886883)
            bottomFollowButton?.setTextColor(resources.getColor(2131099889))
            bottomFollowButton?.setBackgroundResource(2131235376)
        }
        followButton?.setOnClickListener { this@TopicAllDetailActivity.onFollowClick(it) }
        bottomFollowButton?.setOnClickListener { this@TopicAllDetailActivity.onBottomFollowClick(it) }

    }

    /**
     * Only shows the loading view. showSuccessView and showErrorView hide it again.
     */
    override fun showLoadingView() {
        loadingView?.visibility = View.VISIBLE
    }

    /**
     * Messages are ignored.
     */
    override fun showTip(msg: String) {
    }

    override fun showErrorView() {
        loadingView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
    }
}
