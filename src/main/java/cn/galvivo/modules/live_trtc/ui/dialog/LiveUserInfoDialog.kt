/*
 * Shows a bottom-anchored profile card for one user inside a live room and lets the viewer act on
 * that user. onCreate binds the views, sizes the window and wires clicks, then starts
 * UserInfoPresenter, which answers through onUserInfoLoaded. That callback fills the card and
 * keeps the loaded ColorUserInfo in userInfo, which the follow, mute, manager and report actions
 * read later. Which buttons show and what they say depend on three things: whether the target is
 * the current user, the host flag and host_id from LiveUserInfoCache, and userRole. Results reach
 * the caller through three optional callbacks.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import api.ApiClient
import app.community.FollowManager
import app.live.ui.UserInfoPresenter
import app.live.ui.UserInfoView
import app.util2.ImageLoader
import popup.PopItem
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.ColorUserInfo
import cn.galvivo.bean.LiveTagBean
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.LiveUserInfo
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.adapter.LiveUserInfoAdapter
import cn.galvivo.modules.live_trtc.ui.views.LiveImageOrSVGAImageView
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.modules.main.model.bean.BlackListEdit
import cn.galvivo.modules.main.ui.activity.H5Activity
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.ui.dialog.BottomPopDialog
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.NumberFormatUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context must be non-null because it is force-unwrapped for BaseDialog. roomId is sent as the
 * live id to the follow, mute, manager and blacklist calls. userRole is checked against 3 and 4
 * for the mute and super-manager features, so the default 2 gets neither.
 */
class LiveUserInfoDialog(
    context: Context? = null,
    // 目标用户ID
    val targetUserId: String? = null,
    // 房间ID
    private val roomId: Int = 0,
    // 我的角色
    val userRole: Int = 2
) : BaseDialog(context!!, 2131952811),
    UserInfoView, View.OnClickListener {
    /**
     * Created in initPresenter during onCreate, so it stays null until the dialog is first shown.
     */
    private var userInfoPresenter: UserInfoPresenter? = null
    /**
     * Receives targetUserId and the new follow state after a successful toggle, once the button
     * has already been restyled.
     */
    private var followCallback: ((String, Int) -> Unit)? = null
    /**
     * Receives targetUserId after this dialog has been dismissed, from either the main-page button
     * or the confirmed avatar dialog.
     */
    private var mainPageCallback: ((String) -> Unit)? = null
    /**
     * Fired by the report button with targetUserId and the loaded userInfo, and only when both
     * userInfo and this callback are non-null.
     */
    private var userCallback: ((String, ColorUserInfo) -> Unit)? = null
    override fun getTitle(): String = "用户弹窗"

    lateinit var tvMainPage: TextView
    lateinit var tvFollow: TextView
    lateinit var tvReportOption: TextView
    lateinit var tvOption: TextView
    /**
     * Last state passed to applyFollowState. FollowManager.toggleFollow receives it so the server
     * call knows which way to toggle.
     */
    private var followState = 0

    lateinit var liveImageHeadIconView: LiveImageOrSVGAImageView
    lateinit var liveImageHostLevelHead: LiveImageOrSVGAImageView
    lateinit var liveImageNobleHeadWear: LiveImageOrSVGAImageView
    lateinit var noRichManGroup: Group
    lateinit var richManGroup: Group
    lateinit var ivBg: ImageView
    lateinit var tvUserName: TextView
    lateinit var tvUserId: TextView
    lateinit var tvAddress: TextView

    lateinit var tvFansCount: TextView
    lateinit var tvFollowCount: TextView
    lateinit var tvSign: TextView

    lateinit var tvReceiveCount: TextView
    lateinit var tvSendCount: TextView

    lateinit var flWeekStar: FrameLayout
    lateinit var ivWeekStar: RoundRectImageView
    lateinit var ivWeekStarPendant: ImageView

    lateinit var flGuardian: FrameLayout
    lateinit var ivGuardian: RoundRectImageView
    lateinit var ivGuardianPendant: ImageView

    /**
     * Stays null until the presenter delivers a user. While it is null, the report callback is
     * skipped and toggleMute treats the user as not muted.
     */
    private var userInfo: ColorUserInfo? = null
    private var topGuardianUser: LiveUserInfo? = null

    private var tagAdapter: LiveUserInfoAdapter? = null
    lateinit var recyclerView: RecyclerView

    fun setFollowCallback(callback: ((String, Int) -> Unit)?) {
        followCallback = callback
    }

    fun setUserCallback(callback: ((String, ColorUserInfo) -> Unit)?) {
        userCallback = callback
    }

    fun setMainPageCallback(callback: ((String) -> Unit)?) {
        mainPageCallback = callback
    }

    /**
     * 用户信息加载回调
     */
    override fun onUserInfoLoaded(success: Boolean, user: ColorUserInfo?) {
        // Assigned before the null check, so a load that returns no user also clears any earlier
        // data.
        userInfo = user
        topGuardianUser = user?.top_guardian?.user_info
        if (user == null) {
            return
        }
        //神秘用户
        if(user!!.isSecretUser() == 1){
            noRichManGroup.visibility = View.GONE
            richManGroup.visibility = View.VISIBLE
            updateReportOption()        //更新举报按钮
            updateManagerButton()       //更新管理按钮
            ivBg.background = ContextCompat.getDrawable(context, 2131231698)

            return
        }else{
            noRichManGroup.visibility = View.VISIBLE
            richManGroup.visibility = View.GONE
        }

        tvUserName.text = user.name
        // Displays as "ID " followed by the id, for example "ID 10086".
        tvUserId.text = "ID ${user.id}"
        tvAddress.text = user.location
        //签名
        tvSign.text = user.signature

        //关注 粉丝
        tvFansCount.text = NumberFormatUtil.formatCount(user.followers_count)
        tvFollowCount.text = NumberFormatUtil.formatCount(user.followings_count)

        //收到的积分
        if (ValidationUtils.isStringNotEmpty(user.accept_score_res)) {
            tvReceiveCount.text = user.accept_score_res
        } else {
            tvReceiveCount.text = "0"
        }
        //送出的积分
        if (ValidationUtils.isStringNotEmpty(user.giving_score_res)) {
            tvSendCount.text = user.giving_score_res
        } else {
            tvSendCount.text = "0"
        }

        //头像
        liveImageHeadIconView?.setImageUrl(user.icon_url, true)

        //等级头像
        liveImageHostLevelHead?.setImageUrl(user.level_head_img_url)

        //本周之星
        if (user?.week_user_info != null) {
            flWeekStar.visibility = View.VISIBLE
            ImageLoader.loadImageSimple(context, user.week_user_info?.icon_url, ivWeekStar)
            ImageLoader.loadImageSimple(context, user.week_user_info?.pendant_url, ivWeekStarPendant)
        }else{
            flWeekStar.visibility = View.GONE
        }

        //守护
        if (user?.top_guardian != null && user?.top_guardian?.user_info != null) {
            flGuardian.visibility = View.VISIBLE
            ImageLoader.loadImageSimple(context, user?.top_guardian?.user_info?.icon_url, ivGuardian)
            ImageLoader.loadImageSimple(context, user?.top_guardian?.user_guardian_icon, ivGuardianPendant)
        }else{
            flGuardian.visibility = View.GONE
        }

        //贵族头饰
        liveImageNobleHeadWear?.setImageUrl(user?.noble_head_wear)

        // The height becomes the screen width. The next step sets bottomMargin to dp2px(552) minus
        // that width, so height plus margin always equals dp2px(552). Example: 1080 px wide at
        // density 3 gives a height of 1080 and a margin of 1656 - 1080 = 576.
        val lp = liveImageNobleHeadWear.layoutParams
        lp.height = AppUtil.getScreenWidth(context)
        liveImageNobleHeadWear.setLayoutParams(lp)

        val layoutParams = (liveImageNobleHeadWear.getLayoutParams() as ViewGroup.MarginLayoutParams)
        layoutParams.bottomMargin = AppUtil.dp2px(552f) - AppUtil.getScreenWidth(context)
        liveImageNobleHeadWear.setLayoutParams(layoutParams)

        //背景
        val nobleStartColor = user?.noble_start_color
        val nobleEndColor = user?.noble_end_color
        // The gradient replaces the background only when both colors are non-empty, otherwise the
        // layout's background stays. Color.parseColor throws IllegalArgumentException for strings
        // it cannot parse.
        if (ValidationUtils.isStringNotEmpty(nobleStartColor) && ValidationUtils.isStringNotEmpty(nobleEndColor)) {
            val gradientDrawable = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    Color.parseColor(nobleStartColor),
                    Color.parseColor(nobleEndColor)
                )
            )
            gradientDrawable.cornerRadius = AppUtil.dp2px(8f).toFloat()
            ivBg.background = gradientDrawable
        }
        //标签
        setupTagList(user)

        //判断是否是自己的主页
        if (TextUtils.equals(targetUserId, "${ServerHandler.getCurrentUserId()}")) {
            tvMainPage?.visibility = View.GONE
            tvFollow?.visibility = View.GONE
        } else {
            tvMainPage?.visibility = View.VISIBLE
            tvFollow?.visibility = View.VISIBLE
        }

        // A missing follow_state is treated as 0, the not-followed style.
        applyFollowState(user.follow_state ?: 0)
        // Both buttons are recomputed after each load because the manager label depends on the
        // loaded mute flag.
        updateReportOption()        //更新举报按钮
        updateManagerButton()       //更新管理按钮


    }

    //设置标签
    private fun setupTagList(user: ColorUserInfo) {
        // An empty or null tag list returns before any adapter is attached, so the recycler shows
        // nothing.
        if (ValidationUtils.isCollectionEmpty(user.live_tag)) {
            return

        }
        tagAdapter = user.live_tag?.let { LiveUserInfoAdapter(it) }
        // One span per tag in a vertical staggered grid lays all tags out in a single row.
        val spanCount = user.live_tag!!.size

        val layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        if (spanCount == 1) {
            // A single tag gets a fixed 80dp width instead of side margins.
            val lp = recyclerView.layoutParams
            lp.width = AppUtil.dp2px(80f)
            recyclerView.layoutParams = lp
        }
        else {
            val marginLayoutParams = recyclerView.layoutParams as ViewGroup.MarginLayoutParams
            // Each side gets 12 + (4 - n) * 48 dp, which narrows the row as tags are removed.
            // Example: 3 tags give 60dp per side, 2 tags give 108dp and 4 tags give 12dp.
            marginLayoutParams.leftMargin = AppUtil.dp2px(12f + (4f - spanCount) * 48f)
            marginLayoutParams.rightMargin = AppUtil.dp2px(12f + (4f - spanCount) * 48f)
            recyclerView.layoutParams = marginLayoutParams

        }

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = tagAdapter
        // Tapping a tag opens its route through UnifyJumpHandler and then closes this card.
        tagAdapter?.setOnItemClickListener { adapter, view, position ->
            val tagBean = adapter.data[position] as LiveTagBean
            UnifyJumpHandler.INS.jump(context, tagBean.route, false)
            dismiss()
        }
    }

    //更新管理按钮
    private fun updateManagerButton() {
        // Counts as self both when the target is the current user and when the target is the room
        // host. If fetching the current id throws, the error is logged and isSelf stays false.
        var isSelf = false
        try {
            val currentUserId = ServerHandler.getCurrentUserId()

            if (("$currentUserId" == targetUserId) || (targetUserId == LiveUserInfoCache.getLiveParam()?.host_id)) {
                isSelf = true
            } else {
                isSelf = false
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }

        if (isSelf) {
            tvOption.visibility = View.GONE
            return
        }

        tvOption?.visibility = View.VISIBLE

        // The host sees the "管理" label, and the click opens the full management menu instead of
        // toggling mute.
        if (LiveUserInfoCache.getLiveParam()?.isHost == true) {
            tvOption?.text = "管理"
            return
        }

        // Roles 3 and 4 get a direct mute toggle labelled from the loaded mute flag, with null
        // read as not muted. Every other role has the button hidden.
        if (userRole == 3 || userRole == 4) {
            val isMuted = userInfo?.getLive_mute()
            if (isMuted != null && isMuted) {
                tvOption?.text = "取消禁言"
            } else {
                tvOption?.text = "禁言"
            }
        } else {
            tvOption?.visibility = View.GONE
        }
    }

    /**
     * Views are bound before bindClickListeners and initPresenter run, because onUserInfoLoaded
     * writes to the lateinit views. If those fields were unset, the write would throw
     * UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {


        setContentView(2131559102)
        tvMainPage = findViewById(R.id.tv_main_page)
        tvFollow = findViewById(R.id.tv_follow)
        tvReportOption = findViewById(R.id.report_option)
        tvOption = findViewById(R.id.tv_option)
        liveImageHeadIconView = findViewById(R.id.live_image_head_icon_view)
        liveImageHostLevelHead = findViewById(R.id.live_image_host_level_head)
        liveImageNobleHeadWear = findViewById(R.id.live_image_noble_head_wear)
        noRichManGroup = findViewById(R.id.no_rich_man_group)
        richManGroup = findViewById(R.id.rich_man_group)
        ivBg = findViewById(R.id.iv_bg)
        tvUserName = findViewById(R.id.tv_user_name)
        tvUserId = findViewById(R.id.tv_user_id)
        tvAddress = findViewById(R.id.tv_address)
        tvFansCount = findViewById(R.id.tv_fans_count)
        tvFollowCount = findViewById(R.id.tv_follow_count)
        tvSign = findViewById(R.id.tv_sign)

        tvReceiveCount = findViewById(R.id.tv_receive_count)
        tvSendCount = findViewById(R.id.tv_send_count)

        flWeekStar = findViewById(R.id.fl_week_star)
        ivWeekStar = findViewById(R.id.iv_week_star)
        ivWeekStarPendant = findViewById(R.id.iv_week_star_pendant)

        flGuardian = findViewById(R.id.fl_guardian)
        ivGuardian = findViewById(R.id.iv_guardian)
        ivGuardianPendant = findViewById(R.id.iv_guardian_pendant)

        recyclerView = findViewById(R.id.recycler_view)

        // The window is anchored to the bottom at full width and content height, using an
        // animation and a background given by resource id.
        window.also {
            it?.setGravity(Gravity.BOTTOM)
            it?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            it?.setWindowAnimations(2131951902)
            it?.setBackgroundDrawableResource(2131235165)
        }
        // Touching outside the card cancels it.
        setCanceledOnTouchOutside(true)

        super.onCreate(savedInstanceState)

        bindClickListeners()

        initPresenter()
    }

    override fun dismiss() {
        super.dismiss()
        // After the dialog closes, startSvga is called on each of the three image views.
        liveImageHostLevelHead?.startSvga()
        liveImageNobleHeadWear?.startSvga()
        liveImageHeadIconView?.startSvga()

    }


    /**
     * The presenter receives the target id, the "live" source, and the host id, or an empty string
     * when no live parameters are cached.
     */
    private fun initPresenter() {
        userInfoPresenter = UserInfoPresenter(this)
        userInfoPresenter?.loadUserInfo(
            "$targetUserId",
            "live",
            LiveUserInfoCache.getLiveParam()?.host_id?:"")
    }

    /**
     * Six views share this dialog as their click listener, and onClick dispatches on view id.
     */
    private fun bindClickListeners() {
        tvMainPage?.setOnClickListener(this)
        tvFollow?.setOnClickListener(this)
        tvReportOption?.setOnClickListener(this)
        tvOption?.setOnClickListener(this)
        liveImageHeadIconView?.setOnClickListener(this)
        liveImageHostLevelHead?.setOnClickListener(this)
        // The report button is hidden on the user's own card, matching the self check in
        // onUserInfoLoaded.
        if (TextUtils.equals(targetUserId, ServerHandler.getCurrentUserId().toString())) {
            tvReportOption?.setVisibility(View.GONE)
        } else {
            tvReportOption?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Stores the state for the next toggle and restyles the button. 0 uses the unfollowed look, 1
     * one label, and any other value a third label with the same muted style as 1.
     */
    private fun applyFollowState(state: Int) {
        followState = state
        when (state) {
            0 -> {
                // 未关注
                tvFollow?.setText(MyApplication.getToString(2131886883))
                tvFollow?.background = context.getDrawable(2131231481)
                tvFollow?.setTextColor(Color.parseColor("#ffffffff"))

            }
            1 -> {
                tvFollow?.text = MyApplication.getToString(2131887029)
                tvFollow?.background = context.getDrawable(2131233411)
                tvFollow?.setTextColor(Color.parseColor("#ff898f9b"))
            }

            else -> {
                tvFollow?.text = MyApplication.getToString(2131886886)
                tvFollow?.background = context.getDrawable(2131233411)
                tvFollow?.setTextColor(Color.parseColor("#ff898f9b"))
            }
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Does nothing when targetUserId is null. Otherwise the card closes before the caller
            // opens the profile.
            R.id.tv_main_page -> {
                // 进入个人主页：先关闭弹窗，再通知外层打开资料页
                targetUserId?.let { uid ->
                    dismiss()
                    mainPageCallback?.invoke(uid)
                }
            }

            // Logged-out viewers are sent to the login screen instead. On success the new state
            // goes to onFollowResult, and a failure leaves the button as it was.
            R.id.tv_follow -> {
                if (ServerHandler.isLoggedIn()) {
                    FollowManager().toggleFollow(
                        "live",
                        targetUserId,
                        followState,
                        roomId,
                        object : FollowManager.FollowCallback {
                            override fun onSuccess(state: Int?) {
                                onFollowResult(state!!)
                            }

                            override fun onFailure() {
                            }

                        })
                }else{
                    RegisterAndLoginActivity.showActivity(context, true, false)
                }
            }
            // Nothing happens without a target id. The super-manager branch uses the same
            // condition that makes updateReportOption label the button "超级管理".
            R.id.report_option -> {
                // 如果没有传入举报/申请用户Id，则不跳转
                if (targetUserId == null) {
                    return
                }
                // 非主播的超级管理员点击主播时，跳转房间信息里配置的超级管理页面
                if (LiveUserInfoCache.getLiveParam()?.isHost != true
                    && userRole == 4 && targetUserId == LiveUserInfoCache.getLiveParam()?.host_id
                ) {
                    UnifyJumpHandler.INS.jump(context, LiveUserInfoCache.getRoomInfo()?.super_manager_route, false)

                } else {
                    //直播页面的举报
                    if (userInfo != null && userCallback != null) {
                        userCallback?.invoke(targetUserId!!, userInfo!!)
                    }
                }


            }

            // A host with a loaded user gets a menu. "设为管理" is listed only when live_manager is 0
            // or null, and the mute label follows the current flag. The "cancel" key has no branch
            // in the handler. A non-host with role 3 or 4 toggles mute directly.
            R.id.tv_option -> {
                if (LiveUserInfoCache.getLiveParam()?.isHost == true && userInfo != null) {
                    // 主播的管理菜单
                    val popDialog = BottomPopDialog(context)
                    val items: MutableList<PopItem> = ArrayList()
                    if ((userInfo!!.getLive_manager() ?: 0) == 0) {
                        items.add(PopItem("set_manager", "设为管理"))
                    }
                    items.add(PopItem("manager_list", "管理员列表"))
                    val isMuted = userInfo!!.getLive_mute() ?: false
                    items.add(PopItem("mute", if (isMuted) "取消禁言" else "禁言"))
                    items.add(PopItem("black_list", "加入黑名单"))
                    items.add(PopItem("cancel", "取消"))
                    popDialog.setOnItemClickListener { item ->
                        when (item.getKey()) {
                            "black_list" -> showBlacklistConfirm()
                            "mute" -> toggleMute()
                            "set_manager" -> setManagerRole(1)
                            "manager_list" -> {
                                val roomInfo = LiveUserInfoCache.getRoomInfo()
                                // The manager list opens in H5Activity only when the room info has
                                // a non-empty manager_url.
                                if (ValidationUtils.isStringNotEmpty(roomInfo?.manager_url)) {
                                    H5Activity.showActivity(context, LiveUserInfoCache.getRoomInfo()?.manager_url, true)
                                }
                            }
                        }
                    }
                    popDialog.setItems(items)
                    popDialog.show()
                } else if (userRole == 3 || userRole == 4) {
                    toggleMute()
                }
            }
        // Tapping the avatar or the level image is ignored when the target id is empty or the
        // viewer is the host. Otherwise a confirm dialog comes first, and confirming dismisses
        // this card before calling mainPageCallback.
        R.id.live_image_head_icon_view ,  R.id.live_image_host_level_head -> {
            if (ValidationUtils.isStringEmpty(targetUserId)) {
                return
            }
            if (LiveUserInfoCache.getLiveParam()?.isHost == true) {
                return
            }
            val dialog = CommonDialog(context)
            dialog.setMessage("是否进入Ta的个人主页")
            dialog.setCancelText("取消")
            dialog.setConfirmText("确定")
            dialog.setListener(object : CommonDialog.ActionListener {
                override fun onCancel() {}
                override fun onConfirm() {
                    this@LiveUserInfoDialog.dismiss()
                    mainPageCallback?.invoke(targetUserId!!)
                }
            })
            dialog.show()
        }
            else -> {

            }
        }
    }

    /**
     * The button is restyled first. State 0 shows the unfollow toast and 1 or 2 the followed
     * toast, and any other state shows no toast but still reaches followCallback.
     */
    private fun onFollowResult(state: Int) {
        applyFollowState(state)
        when (state) {
            0 -> ToastUtils2.showShortToast("取消关注")
            1, 2 -> ToastUtils2.showShortToast("关注成功")
        }
        followCallback?.invoke(targetUserId!!, state)
    }

    // 拉黑确认
    private fun showBlacklistConfirm() {
        // Blacklisting is confirmed first, and only onConfirm sends the request.
        val dialog = CommonDialog(context)
        dialog.setMessage("拉黑踢出后,Ta将不能进入你的直播间，也不能评论你，私信你")
        dialog.setListener(object : CommonDialog.ActionListener {
            override fun onConfirm() {
                addToBlacklist()
            }
            override fun onCancel() {}
        })
        dialog.setCancelText("取消")
        dialog.setConfirmText("确定")
        dialog.show()
    }

    // 拉黑
    private fun addToBlacklist() {
        // The request is built as kind "add" with this room id as a string. The id list holds the
        // target when it is non-null and is empty otherwise.
        val blackListEdit = BlackListEdit()
        val userIds: MutableList<String> = ArrayList()
        if (targetUserId != null) {
            userIds.add(targetUserId!!)
        }
        blackListEdit.user_ids = userIds
        blackListEdit.kind = "add"
        blackListEdit.room_id = "" + roomId
        ApiClient.getInstance().apiService.editBlacklist(blackListEdit)
            .enqueue(object : Callback<BaseResponse<EmptyResponse?>?> {

                override fun onResponse(
                    call: Call<BaseResponse<EmptyResponse?>?>,
                    response: Response<BaseResponse<EmptyResponse?>?>
                ) {
                    // The success toast needs state 200 and a loaded userInfo. A server error_msg
                    // is shown independently, so both toasts can appear, and network failures show
                    // nothing.
                    if (response.body() != null) {
                        if (response.body()?.state == 200) {
                            if (userInfo != null) {
                                ToastUtils2.showShortToast(context, "加入黑名单成功")
                            }
                        }
                        if (response.body()?.data != null && ValidationUtils.isStringNotEmpty(response.body()?.data?.error_msg)) {
                            ToastUtils2.showShortToast(context, response.body()?.data?.error_msg)
                        }
                    }
                }
                override fun onFailure(call: Call<BaseResponse<EmptyResponse?>?>, t: Throwable) {
                }
            })
    }

    // 禁言切换
    private fun toggleMute() {
        // Unmuting happens at once through setMute(0). Muting asks for confirmation and then calls
        // setMute(1).
        val currentlyMuted = userInfo?.getLive_mute() ?: false
        if (currentlyMuted) {
            setMute(0)
        } else {
            val muteDialog = CommonDialog(context)
            muteDialog.setMessage("确定禁言Ta?禁言后不能发弹幕和申请上麦！")
            muteDialog.setListener(object : CommonDialog.ActionListener {
                override fun onConfirm() { setMute(1) }
                override fun onCancel() {}
            })
            muteDialog.setCancelText("取消")
            muteDialog.setConfirmText("确定")
            muteDialog.show()
        }
    }

    // 设置管理员
    private fun setManagerRole(role: Int) {
        // The menu calls this only with 1. On state 200 the local live_manager is updated, so the
        // next menu no longer offers "设为管理", and the toast text follows the role.
        val liveId = roomId
        ApiClient.getInstance().apiService.editLiveManager(
            userInfo?.id,
            role,
            liveId
        ).enqueue(object : Callback<BaseResponse<EmptyResponse?>?> {
            override fun onResponse(
                call: Call<BaseResponse<EmptyResponse?>?>,
                response: Response<BaseResponse<EmptyResponse?>?>
            ) {
                if (response.body() != null) {
                    if (response.body()?.state == 200) {
                        userInfo?.setLive_manager(role)
                        ToastUtils2.showShortToast(context, if (role == 1) "设置管理员成功，此人拥有禁言权限" else "移除管理员成功")
                    }
                    if (response.body()?.data != null && ValidationUtils.isStringNotEmpty(response.body()?.data?.error_msg)) {
                        ToastUtils2.showShortToast(context, response.body()?.data?.error_msg)
                    }
                }
            }
            override fun onFailure(call: Call<BaseResponse<EmptyResponse?>?>, t: Throwable) {}
        })
    }

    /**
     * Shows "超级管理" only when a non-host viewer with role 4 is looking at the host, and "举报" in
     * every other case.
     */
    private fun updateReportOption() {
        val isHost = LiveUserInfoCache.getLiveParam()?.isHost == true
        if (isHost || userRole != 4 || targetUserId != LiveUserInfoCache.getLiveParam()?.host_id) {

            tvReportOption?.text = "举报"
        } else {
            tvReportOption?.text = "超级管理"
        }
    }

    // 设置禁言
    private fun setMute(op: Int) {
        // op 1 mutes and 0 unmutes. On state 200 the local mute flag is updated and, for roles 3
        // and 4, the option label is refreshed. The host keeps "管理", and an error_msg is toasted
        // whatever the state.
        val liveId = roomId
        ApiClient.getInstance().apiService.editLiveMute(
            userInfo?.id,
            op,
            liveId
        ).enqueue(object : Callback<BaseResponse<EmptyResponse?>?> {
            override fun onResponse(
                call: Call<BaseResponse<EmptyResponse?>?>,
                response: Response<BaseResponse<EmptyResponse?>?>
            ) {
                if (response.body() != null) {
                    if (response.body()?.state == 200) {
                        userInfo?.setLive_mute(op == 1)
                        ToastUtils2.showShortToast(context, if (op == 1) "禁言成功" else "取消禁言成功")
                        if(userRole == 3 || userRole == 4){
                            if(userInfo?.getLive_mute() ?: false){
                                tvOption?.text = "取消禁言"
                            }else{
                                tvOption?.text = "禁言"
                            }
                        }
                    }
                    if (response.body()?.data != null && ValidationUtils.isStringNotEmpty(response.body()?.data?.error_msg)) {
                        ToastUtils2.showShortToast(context, response.body()?.data?.error_msg)
                    }
                }
            }
            override fun onFailure(call: Call<BaseResponse<EmptyResponse?>?>, t: Throwable) {}
        })
    }

}
