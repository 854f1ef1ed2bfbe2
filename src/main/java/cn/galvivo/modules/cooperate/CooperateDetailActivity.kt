/*
 * Shows one cooperation project and lets the user join it or start making content for it. On start
 * it reads the project id from the intent, binds the views, registers with EventBus and asks the
 * presenter to load the detail and mark messages read. The presenter answers through
 * responseCooperateData, which fills the header, the material thumbnails and the join button, then
 * builds the tab pager. Joining can start from the action button or happen silently when the user
 * opens the album or video selector. responseJoinCooperate and JoinProjectEvent both update
 * mIsJoined, which decides whether later joins are attempted.
 */
package cn.galvivo.modules.cooperate

import analytics2.StatUtil
import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.cooperate.ui.CooperateDetailView
import app.draft.DraftManager
import app.richtext.RichTextHelper
import app.util2.ImageLoader
import cn.galvivo.utilcode.util.StatusBarUtil
import cn.galvivo.application.MyApplication
import cn.galvivo.evvivo.ui.dialog.CustomDialog
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance
import cn.galvivo.modules.album_new.ui.activity.NewPhotoAndVideoSelectActivity
import cn.galvivo.modules.cooperate.bean.CooperateDetailInfo
import cn.galvivo.modules.cooperate.bean.MaterialInfo
import cn.galvivo.modules.cooperate.contract.CooperateDetailContract
import cn.galvivo.modules.cooperate.event.PlayerStateEvent
import cn.galvivo.modules.cooperate.listener.AppBarStateChangeListener
import cn.galvivo.modules.cooperate.presenter.CooperateDetailPresenter
import cn.galvivo.modules.live_common.base.mvp.MvpBaseActivity
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.modules.main.model.bean.RequestShareBody
import cn.galvivo.modules.short_film.activity.NewPhotoAndVideoSelectActivity2
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager
import cn.galvivo.modules.short_film.manager.ShortFilmSelectorManager
import cn.galvivo.modules.synergism.activity.MaterialProjectListActivity
import cn.galvivo.modules.synergism.model.event.JoinProjectEvent
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.stat.KeyValueEvent
import cn.galvivo.permission.PermissionHelper
import cn.galvivo.permission.bean.PermissionBean
import cn.galvivo.ui.activity.CommonShareActivity
import cn.galvivo.ui.handler.DraftHandler
import cn.galvivo.ui.view.ColorvTabLayout
import cn.galvivo.ui.view.CustomProgressDialog
import cn.galvivo.ui.view.TopBar
import cn.galvivo.util.AppUtil
import cn.galvivo.util.DialogUtils
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.ActivityUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import cn.galvivo.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import navigation.PushJumpHandler
import org.greenrobot.eventbus.ThreadMode
import pelsario.FilmRenderManager
import widget.FixedSpeedScroller

/**
 * Acts as the view the presenter calls back into, and as the single click listener for every
 * header control wired in initView and responseCooperateData.
 */
class CooperateDetailActivity : MvpBaseActivity<CooperateDetailContract.Presenter>(), CooperateDetailView, View.OnClickListener {
    companion object {
        @JvmStatic
        fun showActivity(context: Context, projectId: Int, isMine: Boolean) {
            start(context, projectId, isMine)
        }

        /**
         * Only the project id goes into the intent; isMine is handed to PushJumpHandler and is not
         * stored in the extras, so this activity cannot read it back.
         */
        fun start(context: Context, projectId: Int, isMine: Boolean) {
            val intent = Intent(context, CooperateDetailActivity::class.java)
            intent.putExtra("project_id", projectId)
            PushJumpHandler.startActivity(context, intent, isMine)
        }

        /**
         * Thumbnail slots filled in list order by responseCooperateData; material items beyond the
         * fourth are not displayed.
         */
        private val MATERIAL_IMAGE_IDS = listOf(
            R.id.iv_cooperate_friend_01,
            R.id.iv_cooperate_friend_02,
            R.id.iv_cooperate_friend_03,
            R.id.iv_cooperate_single_img
        )
    }

    var mIsMine: Boolean = false
    /**
     * Created on the first join click while logged in, then reused; dismissed when the join
     * response arrives and in finish.
     */
    var mLoadingDialog: CustomProgressDialog? = null
    lateinit var app_bar: AppBarLayout
    lateinit var collapsing_toolbar: CollapsingToolbarLayout
    lateinit var iv_add: ImageView
    lateinit var ll_cooperate_material: LinearLayout
    lateinit var loading_page: RelativeLayout
    /**
     * Assigned only in initViewPager, which runs after the detail response, so reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mPagerAdapter: CooperateDetailPagerAdapter
    lateinit var mPagerScroller: FixedSpeedScroller
    lateinit var rl_back: FrameLayout
    lateinit var rl_cooperate_base_info: RelativeLayout
    lateinit var rl_cooperate_material: RelativeLayout
    lateinit var rl_share: FrameLayout
    lateinit var tl_type: ColorvTabLayout
    lateinit var topbar: TopBar
    lateinit var tv_action: TextView
    lateinit var tv_cooperate_desc: TextView
    lateinit var tv_cooperate_goal_desc: TextView
    lateinit var tv_cooperate_name: TextView
    lateinit var tv_location: TextView
    lateinit var tv_material_count: TextView
    lateinit var tv_member_count: TextView
    lateinit var tv_works_count: TextView
    lateinit var vp_content: ViewPager

    /**
     * Stays true until the first onResume, so the resume that follows creation posts no player
     * event.
     */
    var mIsCreate: Boolean = true
    var mCurrentPagePosition: Int = 1
    /**
     * Set from the loaded detail, a successful join response or a JoinProjectEvent; while false,
     * entering the selectors triggers a join.
     */
    var mIsJoined: Boolean = false
    /**
     * True for a join from the action button, false for the silent join made when a selector
     * opens; only responseJoinCooperate reads it, to decide whether to toast.
     */
    var mIsToast: Boolean = true
    /**
     * Replaced by readProjectIdFromIntent before any use; 2 is the same fallback used there when
     * the extra is missing.
     */
    var mProjectId: Int = 2
    /**
     * Empty until a detail response with data arrives; passed to the selector builders as the
     * project name.
     */
    var mProjectName: String = ""
    /**
     * Requested starting tab; initViewPager resets it to 0 when it is not below the page count.
     */
    var mTabIndex: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_cooperate_detail_new
    }

    /**
     * The id must be read before initDate uses it, and views must be bound before the EventBus
     * handler or presenter callbacks write to them.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        readProjectIdFromIntent()
        initView()
        EventBus.getDefault().register(this)
        initDate()
    }

    /**
     * On grant, records a stat, resets shared media state, attaches a fresh draft keyed by a new
     * UUID and opens the photo selector. With project id 15 the place tag is "synergy_project-15".
     */
    fun requestAlbumPermission() {
        val permissionBeans: ArrayList<PermissionBean> = arrayListOf()
        permissionBeans.add(
            PermissionBean(
                "STORAGE", context.getString(R.string.permission_tip_title_storage),
                context.getString(R.string.permission_tip_content_storage)
            )
        );
        PermissionHelper.request(
            context,
            permissionBeans,
            object : PermissionHelper.PermissionCallback {
                override fun onGranted(permissionSuccess: MutableList<String>) {
                    StatUtil.trackKeyValueEvent(
                        "project_detail_product_click",
                        KeyValueEvent("type", "album"),
                        KeyValueEvent("project_id", mProjectId)
                    )
                    // Old draft and media cache are cleared before the new draft is attached, so
                    // the selector starts from empty state.
                    DraftHandler.INS.clearDraft()
                    MediaSingleInstance.INSTANCE.clearCache()
                    MediaSingleInstance.INSTANCE.isToNewAlbum = true
                    val draft = DraftManager.createDraft(AppUtil.getUUID(), null)
                    MediaSingleInstance.INSTANCE.draft = draft
                    MediaSingleInstance.INSTANCE.place = "cooperate_detail"
                    val builder = NewPhotoAndVideoSelectActivity.NewPhotoAndVideoSelectBuilder()
                        .withPlace("synergy_project-$mProjectId")
                        .withProjectId(mProjectId.toString())
                        .withProjectName(mProjectName)
                    NewPhotoAndVideoSelectActivity.showActivity(
                        this@CooperateDetailActivity,
                        true,
                        false,
                        builder
                    )
                    // mIsJoined changes only when the response arrives, so opening a selector
                    // again before then issues another join call.
                    if (!mIsJoined) {
                        mIsToast = false;
                        presenter.joinCooperate(mProjectId);
                    }
                }

                override fun onDenied(
                    permissionForeverDenied: List<String>,
                    permissionDenied: List<String>
                ) {
                    // Only permanently denied permissions are checked; from Android 13 (TIRAMISU)
                    // that is READ_MEDIA_IMAGES, below it READ_EXTERNAL_STORAGE. A one-time denial
                    // shows nothing, a permanent one shows a dialog asking to enable storage in
                    // settings.
                    if (permissionForeverDenied.contains(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE)
                    ) {
                        DialogUtils.showMessageDialog(context, "请在设置中开启存储权限")
                    }

                }
            })
    }

    /**
     * Same permission flow and silent-join tail as the album path, but it resets the short-film
     * selector cache, JSON manager and render instance instead of creating a draft, then opens
     * NewPhotoAndVideoSelectActivity2.
     */
    fun requestVideoPermission() {
        val permissionBeans: ArrayList<PermissionBean> = arrayListOf()
        permissionBeans.add(
            PermissionBean(
                "STORAGE", context.getString(R.string.permission_tip_title_storage),
                context.getString(R.string.permission_tip_content_storage)
            )
        );
        PermissionHelper.request(
            context,
            permissionBeans,
            object : PermissionHelper.PermissionCallback {
                override fun onGranted(permissionSuccess: MutableList<String>) {
                    StatUtil.trackKeyValueEvent(
                        "project_detail_product_click",
                        KeyValueEvent("type", "video"),
                        KeyValueEvent("project_id", mProjectId)
                    )
                    DraftHandler.INS.clearDraft()
                    // These resets run before the selector opens, so it does not pick up media or
                    // render state left from an earlier session.
                    ShortFilmSelectorManager.INSTANCE.clearCache()
                    ShortFilmJSONManager.INS.destroy()
                    ShortFilmJSONManager.INS.setPlace("cooperate_detail")
                    FilmRenderManager.releaseInstance()
                    val builder =
                        NewPhotoAndVideoSelectActivity2.NewPhotoAndVideoSelectBuilder()
                            .setPlace("synergy_project-$mProjectId")
                            .setProjectId(mProjectId.toString())
                            .setProjectName(mProjectName)
                    NewPhotoAndVideoSelectActivity2.showActivity(
                        this@CooperateDetailActivity,
                        true,
                        false,
                        builder
                    )
                    if (!mIsJoined) {
                        mIsToast = false;
                        presenter.joinCooperate(mProjectId);
                    }
                }

                override fun onDenied(
                    permissionForeverDenied: List<String>,
                    permissionDenied: List<String>
                ) {
                    // Uses the same version-dependent permission constant as the album path to
                    // decide whether to show the settings hint.
                    if (permissionForeverDenied.contains(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE)
                    ) {
                        DialogUtils.showMessageDialog(context, "请在设置中开启存储权限")
                    }

                }
            })
    }

    fun readProjectIdFromIntent() {
        val intent = intent
        mProjectId = intent.getIntExtra("project_id", 2)
    }

    override fun finish() {
        super.finish()
        AppUtil.safeDismiss(mLoadingDialog)
    }

    /**
     * A logged-out user is sent to the WeChat login screen tagged "share" and nothing is shared.
     * Otherwise the id is sent as text, e.g. 15 becomes "15", with kind "synergy_project".
     */
    fun shareProject() {
        if (!ServerHandler.isLoggedIn()) {
            DefaultWechatLoginActivity.showActivity(
                this@CooperateDetailActivity,
                "share",
                false
            )
            return
        }
        val body = RequestShareBody()
        body.id = "" + mProjectId
        body.kind = "synergy_project"
        CommonShareActivity.start(context, body)
    }

    /**
     * Builds the tab pages once the detail is known; isContainVideo comes from the detail's
     * have_good flag and is passed to the adapter with the project id.
     */
    fun initViewPager(isContainVideo: Boolean) {
        mPagerAdapter = CooperateDetailPagerAdapter(
            supportFragmentManager,
            mProjectId,
            isContainVideo
        )
        vp_content.adapter = mPagerAdapter
        // Keeping as many offscreen pages as there are pages keeps every fragment alive, so
        // switching tabs does not recreate them.
        vp_content.offscreenPageLimit = mPagerAdapter.getCount()
        tl_type.setViewPager(vp_content)

        tl_type.setViewPagerOnPageChangeListener(object: ColorvTabLayout.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                mCurrentPagePosition = position
                // Every page selection posts the same PlayerStateEvent code that onPause posts.
                EventBus.getDefault().post(PlayerStateEvent(1))
            }
        })
        // Example: mTabIndex 3 with a two-page adapter falls back to tab 0.
        if (mTabIndex >= mPagerAdapter.getCount()) {
            mTabIndex = 0
        }
        // Tab strip and pager are both positioned explicitly, and the pager jumps without
        // animation on first display.
        tl_type.setCurrentTab(mTabIndex)
        tl_type.selectTab(mTabIndex)
        vp_content.setCurrentItem(mTabIndex, false)
        mCurrentPagePosition = mTabIndex

        // 设置ViewPager页面滚动时长
        mPagerScroller = FixedSpeedScroller(this)
        // The 1000 ms scroller is installed after the initial jump, so it applies only to later
        // page changes.
        mPagerScroller.setDuration(1000)
        mPagerScroller.injectIntoViewPager(vp_content)
    }

    override fun initPresenter(): CooperateDetailContract.Presenter {
        return CooperateDetailPresenter(this)
    }

    /**
     * Both calls depend on mProjectId having been read from the intent first.
     */
    fun initDate() {
        presenter.loadDetail(mProjectId)
        presenter.markMessageRead(mProjectId)
    }

    fun initView() {
        topbar = findViewById<TopBar>(R.id.topbar)
        loading_page = findViewById<RelativeLayout>(R.id.loading_page)
        iv_add = findViewById<ImageView>(R.id.iv_add)
        rl_cooperate_base_info = findViewById<RelativeLayout>(R.id.rl_cooperate_base_info)
        rl_cooperate_material = findViewById<RelativeLayout>(R.id.rl_cooperate_material)
        rl_back = findViewById<FrameLayout>(R.id.rl_back)
        rl_share = findViewById<FrameLayout>(R.id.rl_share)

        collapsing_toolbar = findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
        app_bar = findViewById<AppBarLayout>(R.id.app_bar)

        vp_content = findViewById<ViewPager>(R.id.vp_content)
        tl_type = findViewById<ColorvTabLayout>(R.id.tl_type)
        tv_cooperate_name = findViewById<TextView>(R.id.tv_cooperate_name)
        tv_cooperate_desc = findViewById<TextView>(R.id.tv_cooperate_desc)
        tv_cooperate_goal_desc = findViewById<TextView>(R.id.tv_cooperate_goal_desc)
        tv_material_count = findViewById<TextView>(R.id.tv_material_count)
        tv_works_count = findViewById<TextView>(R.id.tv_works_count)
        tv_member_count = findViewById<TextView>(R.id.tv_member_count)
        tv_location = findViewById<TextView>(R.id.tv_location)
        tv_action = findViewById<TextView>(R.id.tv_action)

        ll_cooperate_material = findViewById<LinearLayout>(R.id.ll_cooperate_material)

        // The status bar is made translucent in setStatusBar, so the top bar is pushed down by the
        // status bar height. The cast requires the top bar's parent to be a LinearLayout; any
        // other parent throws ClassCastException.
        val checkStatusBarHeight = StatusBarUtil.getStatusBarHeight(applicationContext)
        if (checkStatusBarHeight > 0) {
            val layoutParams = topbar.getLayoutParams() as LinearLayout.LayoutParams
            layoutParams.topMargin = checkStatusBarHeight
            topbar.setLayoutParams(layoutParams)
        }
        // Stays visible until responseCooperateData hides it, whether or not the load succeeded.
        loading_page.visibility = View.VISIBLE
        iv_add.setOnClickListener(this)
        rl_cooperate_base_info.setOnClickListener(this)
        rl_cooperate_material.setOnClickListener(this)
        topbar.getRightBtn().setOnClickListener(this)
        rl_back.setOnClickListener(this)
        rl_share.setOnClickListener(this)
        // The collapsed header keeps room for the status bar plus 45 dp. For example, a 72 px
        // status bar and 45 dp at density 3 (135 px) give 207 px.
        collapsing_toolbar.setMinimumHeight(checkStatusBarHeight + AppUtil.dp2px(45f))
        // Back and share buttons show only when the app bar is fully collapsed; expanded and
        // intermediate states hide them.
        app_bar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarStateChangeListener.State?) {
                when (state) {
                    AppBarStateChangeListener.State.COLLAPSED -> {
                        rl_back.visibility = View.VISIBLE
                        rl_share.visibility = View.VISIBLE
                    }
                    else -> {
                        rl_back.visibility = View.GONE
                        rl_share.visibility = View.GONE
                    }
                }
            }
        })
    }

    override fun onClick(v: View?) {
        // Rapid repeat clicks are dropped, but the click is still reported to the tracker.
        if (isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }

        when (v?.id) {
            // 标题栏右侧按钮
            2131368642 -> {
                shareProject();
            }
            R.id.rl_cooperate_material -> {
                MaterialProjectListActivity.showActivity(this, mProjectId.toString())
            }
            R.id.rl_cooperate_base_info -> {
                CooperateInfoActivity.showActivity(this@CooperateDetailActivity, mProjectId, false);
            }
            R.id.rl_back -> {
                finish();
            }
            R.id.rl_share -> {
                shareProject();
            }
            R.id.iv_add -> showDialog()
            // Once joined, the button only records the click. When logged in, it shows the loading
            // dialog and joins with the toast enabled. Otherwise it opens login.
            R.id.tv_action -> if (mIsJoined) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                return
            } else if (ServerHandler.isLoggedIn()) {
                if (mLoadingDialog == null) {
                    mLoadingDialog = AppUtil.getCancelableProgressDialog(
                        this@CooperateDetailActivity,
                        MyApplication.getAppContext().getString(R.string.loading_default)
                    )
                }
                AppUtil.safeShow(mLoadingDialog)
                presenter.joinCooperate(mProjectId)
                // Read only in responseJoinCooperate to decide whether the success toast appears.
                mIsToast = true
            } else {
                RegisterAndLoginActivity.showActivity(this@CooperateDetailActivity, true, false)
            }
        }
        // Reached by every handled click except the joined-button branch, which returns after
        // tracking on its own.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initViews so the bus keeps no reference to this activity
        // after destruction.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Also receives the event this activity posts from responseJoinCooperate, which sets the same
     * text and flag again. Null events and actions other than 1 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: JoinProjectEvent?) {
        if (event != null && event.action == 1) {
            tv_action.setText("已加入")
            mIsJoined = true
        }
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().post(PlayerStateEvent(1))
    }

    override fun onResume() {
        super.onResume()
        // Posts code 0 only when returning to an already created screen, never on the first
        // resume.
        if (!mIsCreate) {
            EventBus.getDefault().post(PlayerStateEvent(0))
        }
        mIsCreate = false
    }

    /**
     * Hides the loading page in every case and fills the header only when the load succeeded with
     * data. The pager is built even on failure, using have_good when data exists and false
     * otherwise.
     */
    override fun responseCooperateData(success: Boolean, data: CooperateDetailInfo?) {
        loading_page.visibility = View.GONE
        if (success && data != null) {
            topbar.setTitle(data.project_name)
            tv_cooperate_name.setText(data.project_name)
            tv_cooperate_desc.setText(data.project_desc)
            // The plain text set just before is replaced by a truncated version ending in
            // "...查看详情".
            RichTextHelper.setTruncatedTextWithSuffix(this, tv_cooperate_desc, data.project_desc, "...查看详情", false, false)


            tv_cooperate_goal_desc.setText(data.project_goal)
            // Counts get unit suffixes: material_count 12 shows "12素材", user_count 3 shows "3人".
            tv_material_count.setText("${data.material_count}素材")
            tv_works_count.setText("${data.video_count}作品")
            tv_member_count.setText("${data.user_count}人")
            tv_location.setText(data.region)
            // Taking the server's joined state here makes a later action-button click skip the
            // join request.
            mIsJoined = data.is_joined

            if (data.is_joined) {
                tv_action.setText("已加入")
            } else {
                tv_action.setText(getString(R.string.synergism_material_join))
            }
            // The listener is attached only after a successful load, so the button does nothing
            // before that.
            tv_action.setOnClickListener(this)

            val materialList: List<MaterialInfo.MaterialItem> = data.material_list
            // Each of the four slots loads the blurred photo of the item at the same index. With
            // two materials, slots 0 and 1 load and slots 2 and 3 keep their layout defaults.
            if (ValidationUtils.isCollectionNotEmpty(materialList)) {
                ll_cooperate_material.visibility = View.VISIBLE
                val imageViewSize = MATERIAL_IMAGE_IDS.size
                for (i in 0 until imageViewSize) {
                    if (i <materialList.size) {
                        val view = findViewById<ImageView>(MATERIAL_IMAGE_IDS[i])
                        ImageLoader.loadImageWithBlurTransform(this, materialList[i].photo_url, 0, 4, view)
                    }
                }
            } else {
                ll_cooperate_material.visibility = View.GONE
            }

        }
        initViewPager(if(data == null) false else data.have_good);
        if (data != null) {
            mProjectName = data.project_name
        }
    }

    /**
     * Dismisses the loading dialog on both outcomes. On failure it shows the server message and
     * leaves mIsJoined unchanged.
     */
    override fun responseJoinCooperate(success: Boolean, msg: String?) {
        AppUtil.safeDismiss(mLoadingDialog)
        if (success) {
            tv_action.setText("已加入")
            if (mIsToast) {
                ToastUtils2.showShortToast("加入成功")
            }
            mIsJoined = true
            // Tells other subscribers, this activity included, that the project was joined (action
            // 1).
            EventBus.getDefault().post(JoinProjectEvent("", 1))
        } else {
            ToastUtils2.showShortToast(msg)
        }
    }

    fun responseMaterialData(
        success: Boolean,
        data: MaterialInfo?
    ) {
    }

    /**
     * The result of markMessageRead has no effect on this screen.
     */
    override fun responseMessageRead(
        success: Boolean,
        msg: String?
    ) {
    }

    /**
     * The translucent status bar set here is why initView offsets the top bar and the collapsed
     * toolbar height.
     */
    override fun setStatusBar() {
        super.setStatusBar()
        StatusBarUtil.setTranslucent(this);
    }

    /**
     * Skips showing when the activity is no longer alive. A logged-out tap on video or album opens
     * login and leaves the dialog open; a logged-in tap dismisses it before requesting permission.
     */
    fun showDialog() {
        if (!ActivityUtils.isActivityAlive(this)) {
            return
        }
        val selectDialog = CustomDialog(
            this,
            R.layout.dialog_make_short_film,
            R.style.dialog_half_transparent,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM,
            0
        )
        val tvVideo: ImageView = selectDialog.findViewById(R.id.iv_short_film_video)
        val tvAlbum: ImageView = selectDialog.findViewById(R.id.iv_short_film_album)
        val ivClose: ImageView = selectDialog.findViewById(R.id.iv_close)

        ivClose.setOnClickListener { v: View ->
            selectDialog.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

        tvVideo.setOnClickListener { v: View ->
            if (ServerHandler.isLoggedIn()) {
                selectDialog.dismiss()
                requestVideoPermission()
            } else {
                RegisterAndLoginActivity.showActivity(this, true, false)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

        tvAlbum.setOnClickListener { v: View ->
            if (ServerHandler.isLoggedIn()) {
                selectDialog.dismiss()
                requestAlbumPermission()
            } else {
                RegisterAndLoginActivity.showActivity(this, true, false)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        selectDialog.show()
    }
}
