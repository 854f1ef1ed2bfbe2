/*
 * Shows a group's detail page. It reads a group id from the launching intent, asks the presenter
 * to load the group, and when showSuccessView receives the bean it fills the banner, header,
 * members, tags, level, fund, activities, videos and materials. Role and joinedSkipCensor decide
 * the bottom button text and the admin controls. The loaded bean is kept in groupData, which the
 * click handlers read later, so most of them do nothing until a load has finished. Shielding goes
 * through the Tencent IM SDK, joining and quitting through the API client, and join or real-name
 * screens that return with RESULT_OK trigger a reload.
 */
package cn.galvivo.modules.group.activity

import analytics2.StatUtil
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.ApiClient
import app.media3.ChatLauncher
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.evvivo.ui.dialog.CustomDialog
import cn.galvivo.modules.group.adapter.CostHelpAdapter
import cn.galvivo.modules.group.adapter.GeneralActivitiesAdapter
import cn.galvivo.modules.group.adapter.GeneralGroupTagsAdapter
import cn.galvivo.modules.group.adapter.GeneralHotVideoAdapter
import cn.galvivo.modules.group.adapter.GeneralMaterialShareAdapter
import cn.galvivo.modules.group.adapter.GeneralMembersAdapter
import cn.galvivo.modules.group.model.bean.GroupDetailBean
import cn.galvivo.modules.group.view.HeadZoomScrollView
import cn.galvivo.modules.live_trtc.ui.activity.LiveHostAuthActivity
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.modules.main.model.bean.RequestShareBody
import cn.galvivo.modules.main.ui.activity.JoinGroupActivity
import cn.galvivo.modules.material.decoration.GeneralItemDecoration
import cn.galvivo.mvp.base.BaseVpActivity
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.ui.activity.CommonShareActivity
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.ui.view.CheckBoxGroupView
import cn.galvivo.ui.view.VipPendantHeaderRectangleView
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ClipboardUtil
import cn.galvivo.util.MyPreference
import cn.galvivo.util.NetworkUtil
import cn.galvivo.util.dpToPx
import cn.galvivo.util.setCornerBackground
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.StatusBarUtil
import com.alibaba.android.arouter.facade.annotation.Route
import com.stx.xhb.androidx.XBanner
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMGroupInfoResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import app.util2.ImageLoader
import contract.IGroupDetailPresenter
import contract.IGroupDetailView
import org.json.JSONObject
import app.group.presenter.GroupDetailPresenter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import json.JsonUtil
import android.text.method.LinkMovementMethod
import java.util.ArrayList
import java.util.HashMap

/**
 * 通用版群详情页面
 */
@Route(path = "/main/GeneralGroupDetailActivity")
class GeneralGroupDetailActivity : BaseVpActivity<IGroupDetailPresenter>(), IGroupDetailView {

    companion object {
        /**
         * Passes an empty string when groupId is null, so the extra is always present; no
         * scroll_bottom flag is set, so the page does not auto-scroll to the fund section.
         */
        fun startActivity(context: Context, groupId: String?) {
            val intent = Intent(context, GeneralGroupDetailActivity::class.java)
            intent.putExtra("groupId", groupId ?: "")
            context.startActivity(intent)
        }
    }

    /**
     * Each adapter is built on first access of its public getter, with this activity as context;
     * the getters only unwrap the lazy value, so the order of these declarations does not matter.
     */
    private val tagAdapterLazy = lazy {
        GeneralGroupTagsAdapter(this@GeneralGroupDetailActivity)
    }

    private val membersAdapterLazy = lazy {
        GeneralMembersAdapter(this@GeneralGroupDetailActivity)
    }

    val membersAdapter
        get() = membersAdapterLazy.value

    val activityAdapter
        get() = activityAdapterLazy.value

    private val activityAdapterLazy = lazy {
        GeneralActivitiesAdapter(this@GeneralGroupDetailActivity)
    }

    val hotVideoAdapter
        get() = hotVideoAdapterLazy.value

    private val hotVideoAdapterLazy = lazy {
        GeneralHotVideoAdapter(this@GeneralGroupDetailActivity)
    }

    val materialAdapter
        get() = materialAdapterLazy.value

    private val materialAdapterLazy = lazy {
        GeneralMaterialShareAdapter(this@GeneralGroupDetailActivity)
    }

    /**
     * Last bean passed to showSuccessView; null until the first load succeeds, and the handlers
     * that read it return quietly while it is null.
     */
    var groupData: GroupDetailBean? = null
    /**
     * Set in initData, from the JSON 'data' extra when present, otherwise from the 'groupId'
     * extra; it can stay null, so callers substitute an empty string.
     */
    var groupId: String? = null
    /**
     * Read from the intent only when no 'data' extra was given; bindGroupFund uses it to scroll
     * the page down to the fund section.
     */
    private var scrollToBottom: Boolean = false
    /**
     * Receive option sent to or read from the IM SDK: 0 when group messages are received, 2 when
     * they are shielded.
     */
    private var receiveMsgOpt: Int = 0

    /**
     * All views below are bound in initView; touching one before that throws, because they are
     * lateinit.
     */
    lateinit var iv_group_back: ImageView
    lateinit var xn_banner_pager: XBanner
    lateinit var rc_tag: RecyclerView
    lateinit var rc_member: RecyclerView
    lateinit var rc_activity: RecyclerView
    lateinit var rc_material: RecyclerView
    lateinit var rc_hot_video: RecyclerView
    lateinit var tv_copy_group: TextView
    lateinit var tv_withdraw: TextView
    lateinit var cl_activity_group: ConstraintLayout
    lateinit var cl_hot_video_group: ConstraintLayout
    lateinit var cl_material_group: ConstraintLayout
    lateinit var iv_cost_help: ImageView
    lateinit var tv_const: TextView
    lateinit var iv_cost: ImageView
    lateinit var cb_shield: CheckBoxGroupView
    lateinit var rl_group_admin: RelativeLayout
    lateinit var cl_problem: ConstraintLayout
    lateinit var cl_member: ConstraintLayout
    lateinit var cl_shield: ConstraintLayout
    lateinit var cl_const: ConstraintLayout
    lateinit var exit_group: TextView
    lateinit var withdraw_record: TextView
    lateinit var tv_group_setting: TextView
    lateinit var tv_name_group: TextView
    lateinit var tv_id_group: TextView
    lateinit var tv_member_count: TextView
    lateinit var tv_member_friend: TextView
    lateinit var tv_des_group: TextView
    lateinit var tv_group_fold: TextView
    lateinit var tv_bottom: TextView
    lateinit var tv_activity_more: TextView
    lateinit var tv_coin_count: TextView
    lateinit var tv_cost_title: TextView
    lateinit var tv_group_tag: TextView
    lateinit var tv_group_level: TextView
    lateinit var tv_level_privilege: TextView
    lateinit var iv_group_share: ImageView
    lateinit var iv_activity_next: ImageView
    lateinit var iv_group_head: VipPendantHeaderRectangleView
    lateinit var ll_activity: LinearLayout
    lateinit var hzs_view: HeadZoomScrollView
    lateinit var progressBar: ProgressBar

    override val layoutRes: Int
        get() = R.layout.activity_general_group_detail_layout

    private val context: GeneralGroupDetailActivity
        get() = this

    /**
     * The presenter is built with this activity as its view; loadGroupDetail results come back
     * through the IGroupDetailView overrides in this class.
     */
    override fun getPresenter(): IGroupDetailPresenter {
        return GroupDetailPresenter(this)
    }

    /**
     * initView must run first, because every statement after it dereferences lateinit views.
     */
    override fun initAfterStatusBar() {
        initView()
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(applicationContext)
        // Pushes the back button below the status bar; when the reported height is 0 the layout
        // margin is left untouched.
        if (statusBarHeight > 0) {
            val layoutParams = iv_group_back.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = statusBarHeight
            iv_group_back.layoutParams = layoutParams
        }
        xn_banner_pager.setPointsIsVisible(false)
        // The white status bar with dark icons is applied only on API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.white))
            StatusBarUtil.setStatusBarLightMode(this, true)
        }
        // Tags are laid out three per row.
        rc_tag.layoutManager = GridLayoutManager(this, 3)
        rc_tag.addItemDecoration(GeneralItemDecoration())
        rc_tag.adapter = tagAdapter

        // Horizontal scrolling is switched off for the member row and nested scrolling is
        // disabled, so the outer scroll view alone handles drags over it.
        rc_member.layoutManager = object : MyLinearLayoutManager(this, RecyclerView.HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
        rc_member.addItemDecoration(GeneralItemDecoration())
        rc_member.adapter = membersAdapter
        rc_member.isNestedScrollingEnabled = false

        // Activities, materials and hot videos each use a horizontal list with the same item
        // decoration.
        rc_activity.layoutManager = MyLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rc_activity.addItemDecoration(GeneralItemDecoration())
        rc_activity.adapter = activityAdapter
        rc_material.layoutManager = MyLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rc_material.addItemDecoration(GeneralItemDecoration())
        rc_material.adapter = materialAdapter

        rc_hot_video.layoutManager = MyLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rc_hot_video.addItemDecoration(GeneralItemDecoration())
        rc_hot_video.adapter = hotVideoAdapter

        // Copies the raw groupId, or an empty string when it is null, whatever tv_id_group happens
        // to display.
        tv_copy_group.setOnClickListener {
            ClipboardUtil.copyToClipboard(groupId ?: "")
            ToastUtils2.showShortToast("复制成功")
            StatUtil.onEvent(53306008, trackParams)
        }
        tv_withdraw.setOnClickListener { onWithdrawClick(it) }
        cl_activity_group.setOnClickListener { onActivityGroupClick(it) }
        cl_hot_video_group.setOnClickListener { onHotVideoGroupClick(it) }
        iv_cost_help.setOnClickListener { onCostHelpClick(it) }
        tv_const.setOnClickListener { onConstClick(it) }
        iv_cost.setOnClickListener { onCostIconClick(it) }
        cl_material_group.setOnClickListener { onMaterialGroupClick(it) }
        // Each check change is pushed straight to the IM SDK through setGroupReceiveOpt.
        cb_shield.setOnCheckedChangeListener { view, isChecked ->
            onShieldChecked(view, isChecked)
        }
        rl_group_admin.setOnClickListener { onAdminClick(it) }
        cl_problem.setOnClickListener {
            onProblemClick(it)
        }

        cl_member.setOnClickListener {
            onMemberClick(it)
        }
        exit_group.setOnClickListener { onExitGroupClick(it) }
        iv_group_back.setOnClickListener { onBackClick(it) }
        withdraw_record.setOnClickListener { onWithdrawRecordClick(it) }
        iv_group_share.setOnClickListener { onShareClick(it) }

    }

    /**
     * Every id used here must exist in the layout returned by layoutRes.
     */
    private fun initView() {
        iv_group_back = findViewById(R.id.iv_group_back)
        xn_banner_pager = findViewById(R.id.xn_banner_pager)
        rc_tag = findViewById(R.id.rc_tag)
        rc_member = findViewById(R.id.rc_member)
        rc_activity = findViewById(R.id.rc_activity)
        rc_material = findViewById(R.id.rc_material)
        rc_hot_video = findViewById(R.id.rc_hot_video)
        tv_copy_group = findViewById(R.id.tv_copy_group)
        tv_withdraw = findViewById(R.id.tv_withdraw)
        cl_activity_group = findViewById(R.id.cl_activity_group)
        cl_hot_video_group = findViewById(R.id.cl_hot_video_group)
        cl_material_group = findViewById(R.id.cl_material_group)
        iv_cost_help = findViewById(R.id.iv_cost_help)
        tv_const = findViewById(R.id.tv_const)
        iv_cost = findViewById(R.id.iv_cost)
        cb_shield = findViewById(R.id.cb_shield)
        rl_group_admin = findViewById(R.id.rl_group_admin)
        cl_problem = findViewById(R.id.cl_problem)
        cl_member = findViewById(R.id.cl_member)
        cl_shield = findViewById(R.id.cl_shield)
        cl_const = findViewById(R.id.cl_const)
        exit_group = findViewById(R.id.exit_group)
        withdraw_record = findViewById(R.id.withdraw_record)
        tv_group_setting = findViewById(R.id.tv_group_setting)
        tv_name_group = findViewById(R.id.tv_name_group)
        tv_id_group = findViewById(R.id.tv_id_group)
        tv_member_count = findViewById(R.id.tv_member_count)
        tv_member_friend = findViewById(R.id.tv_member_friend)
        tv_des_group = findViewById(R.id.tv_des_group)
        tv_group_fold = findViewById(R.id.tv_group_fold)
        tv_bottom = findViewById(R.id.tv_bottom)
        tv_activity_more = findViewById(R.id.tv_activity_more)
        tv_coin_count = findViewById(R.id.tv_coin_count)
        tv_cost_title = findViewById(R.id.tv_cost_title)
        tv_group_tag = findViewById(R.id.tv_group_tag)
        tv_group_level = findViewById(R.id.tv_group_level)
        tv_level_privilege = findViewById(R.id.tv_level_privilege)
        iv_group_share = findViewById(R.id.iv_group_share)
        iv_activity_next = findViewById(R.id.iv_activity_next)
        iv_group_head = findViewById(R.id.iv_group_head)
        ll_activity = findViewById(R.id.ll_activity)
        hzs_view = findViewById(R.id.hzs_view)
        progressBar = findViewById(R.id.progressBar)
    }

    val tagAdapter
        get() = tagAdapterLazy.value

    /**
     * Shared analytics map holding only groupId; it is filled in initData and reused by most click
     * events.
     */
    private val trackParams = HashMap<String, String>()
    /**
     * A non-empty 'data' extra must be valid JSON, since JSONObject throws otherwise. Its 'id'
     * field becomes groupId (an empty string when absent), and in that case scroll_bottom is not
     * read.
     */
    override fun initData() {
        val data = intent.getStringExtra("data")
        if (!data.isNullOrEmpty()) {
            val groupInfo = JSONObject(data)
            groupId = groupInfo.optString("id")
        } else {
            groupId = intent.getStringExtra("groupId")
            scrollToBottom = intent.getBooleanExtra("scroll_bottom", false)
        }
        trackParams["groupId"] = groupId ?: ""
        StatUtil.onEvent(53706002, trackParams)
        // 获取页面数据
        mPresenter?.loadGroupDetail(groupId ?: "")
        // The members adapter gets the id right after the load is requested, before any data has
        // arrived.
        membersAdapter.groupId = groupId ?: ""
    }

    /**
     * Both request codes come from launches on this page: 4025 from the JoinGroupActivity start in
     * onBottomButtonClick, and 300 from the real-name screen in onWithdrawClick. Only RESULT_OK
     * reloads the detail; any other result leaves the page as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 4025 && resultCode == RESULT_OK) {
            // 处理加入群聊返回结果
            mPresenter?.loadGroupDetail(groupId ?: "")
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            // 实名认证
            mPresenter?.loadGroupDetail(groupId ?: "")
        }
    }

    /**
     * Always toasts the message; on success it requests a fresh load, which ends in another
     * showSuccessView call.
     */
    override fun showResultMsg(msg: String, isSuccess: Boolean) {
        ToastUtils2.showShortToast(msg)
        if (isSuccess) {
            mPresenter?.loadGroupDetail(groupId ?: "")
        }
    }


    /**
     * Runs after every successful load, so it rebinds every section and re-registers the
     * data-dependent listeners each time. Those listeners capture this data object, which is the
     * same one stored in groupData.
     */
    override fun showSuccessView(data: GroupDetailBean) {
        groupData = data
        // Id and role are handed to the adapters before the bind calls at the end of this method
        // push rows into them.
        materialAdapter.setGroupInfo(groupId ?: "", data.role)
        membersAdapter.type = data.role
        hotVideoAdapter.setGroupId(groupId ?: "")
        tagAdapter.setGroupId(groupId ?: "")
        // Shield state is fetched from the IM SDK asynchronously and applied to cb_shield when it
        // returns; without an IM group id the checkbox keeps its current state.
        val imGroupId = data.im_group_id
        if (imGroupId != null) {
            queryImGroupInfo(imGroupId)
        }

        // Each banner page is bound through bindBannerItem with this load's bean, which gives the
        // page label its total count.
        xn_banner_pager.loadImage { banner, item, view, position ->
            bindBannerItem(data, banner, item, view, position)
        }

        // When wall_pics is empty, setData is skipped and the banner keeps whatever pages it
        // already had.
        if (ValidationUtils.isCollectionNotEmpty(data.wall_pics)) {
            xn_banner_pager.setData(R.layout.general_banner_layout, data.wall_pics, null)
        }
        iv_group_head.refreshUserUrl(data.logo_url, data.group_pendant)
        tv_name_group.text = data.title ?: ""

        tv_id_group.text = data.group_id_text ?: ""
        // The member count shows in brackets, e.g. count 128 becomes '(128)'.
        tv_member_count.text = "(${data.count})"
        if (data.friend_count > 0) {
            val text = "您有${data.friend_count}个好友在本群"
            val spannableStringBuilder = SpannableStringBuilder(text)
            // The highlight spans the digits of the count from its first occurrence.
            val isShow = text.indexOf(data.friend_count.toString())
            // Example: friend_count 5 gives '您有5个好友在本群'; indexOf returns 2 and the red span covers
            // index 2 to 3. A result of -1 leaves the text unstyled.
            if (isShow != -1) {
                val colorSpan = ForegroundColorSpan(Color.parseColor("#F13533"))
                spannableStringBuilder.setSpan(
                    colorSpan,
                    isShow,
                    isShow + data.friend_count.toString().length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            tv_member_friend.text = spannableStringBuilder
            tv_member_friend.visibility = View.VISIBLE
        } else {
            tv_member_friend.visibility = View.GONE
        }

        // Folds the description to three lines with a tappable suffix when it is longer; see
        // setExpandableDescription.
        setExpandableDescription(context, tv_des_group, data.desc ?: "")

        tv_group_fold.setOnClickListener { onDescriptionClick(data, it) }

        // The bottom button gets the main colour with 22dp corners on every load.
        tv_bottom.setCornerBackground(ContextCompat.getColor(context, R.color.main_dominant_color), 22f.dpToPx())
        // Label table: joinedSkipCensor 1 with role 3 shows the certify string, role 3 otherwise
        // shows '申请入群', and every other role shows '进入群聊'. onBottomButtonClick branches on the
        // same two fields.
        when (data.joinedSkipCensor) {
            1 -> {
                if (data.role == 3) {
                    tv_bottom.text = getString(R.string.main_group_detail_certify_title_text)
                } else {
                    tv_bottom.text = "进入群聊"
                }
            }

            else -> {
                if (data.role == 3) {
                    tv_bottom.text = "申请入群"
                    StatUtil.onEvent(66005022)
                } else {
                    tv_bottom.text = "进入群聊"
                    StatUtil.onEvent(60014006)
                }
            }

        }
        // Role decides the admin row, the exit button and the shield row. Roles 1 and 2 get exit
        // and shield, role 0 gets the admin row and shield but no exit, and any other role gets
        // none of the three.
        when (data.role) {
            // 组员
            2 -> {
                rl_group_admin.visibility = View.GONE
                exit_group.visibility = View.VISIBLE
                cl_shield.visibility = View.VISIBLE
            }
            // 副群主
            1 -> {
                rl_group_admin.visibility = View.GONE
                exit_group.visibility = View.VISIBLE
                cl_shield.visibility = View.VISIBLE
            }
            // 群主
            0 -> {
                rl_group_admin.visibility = View.VISIBLE
                exit_group.visibility = View.GONE
                cl_shield.visibility = View.VISIBLE
                StatUtil.onEvent(60014006)
                // Once showAdminPopup has set the preference, later loads stop scheduling the
                // popup chain.
                if (!MyPreference.showGroupAdminPop) {
                    scheduleAdminPopup()
                }
            }

            else -> {
                rl_group_admin.visibility = View.GONE
                exit_group.visibility = View.GONE
                cl_shield.visibility = View.GONE
            }
        }
        // Uses the captured bean, so the role change that joinGroup writes into groupData takes
        // effect on the next tap without a reload.
        tv_bottom.setOnClickListener {
            onBottomButtonClick(data, it)
        }

        bindGroupTag(data)
        bindLevelInfo(data)
        bindTags(data.new_tags)
        bindMembers(data.members)
        bindGroupFund(data)
        // With no activities, the list and arrow are hidden and the label becomes a grey '敬请期待'
        // placeholder. The adapter is not given new items in this branch.
        if (data.group_activities?.activities.isNullOrEmpty()) {
            rc_activity.visibility = View.GONE
            iv_activity_next.visibility = View.GONE
            tv_activity_more.text = "敬请期待"
            tv_activity_more.textSize = 16f
            tv_activity_more.setTextColor(ContextCompat.getColor(context, R.color.gray_999))
            ll_activity.background = resources.getDrawable(R.drawable.shape_ffffff_2b497d_100, null)
        } else {
            // This branch restores every style the empty branch changed, so switching between the
            // two across reloads leaves no leftover styling.
            rc_activity.visibility = View.VISIBLE
            iv_activity_next.visibility = View.VISIBLE
            ll_activity.background = resources.getDrawable(R.drawable.shape_ffffff_12_100, null)
            tv_activity_more.text = "更多"
            tv_activity_more.textSize = 13f
            tv_activity_more.setTextColor(ContextCompat.getColor(context, R.color.primary_blue))
            bindActivities(data.group_activities)
        }

        bindHotVideos(data.hot_videos)
        bindMaterials(data.materials)
    }

    /**
     * The page label is one-based over the wall_pics size, e.g. position 0 of 4 pictures reads
     * '1/4'. Each banner item must be a String, because it is cast directly before loading.
     */
    private fun bindBannerItem(
        groupDetail: GroupDetailBean,
        banner: XBanner,
        data: Any?,
        view: View,
        position: Int,
    ) {
        val tvPosition: TextView = view.findViewById(R.id.tv_banner_index)
        tvPosition.text = "${position + 1}/${groupDetail.wall_pics.size}"

        val ivPic: ImageView = view.findViewById(R.id.iv_banner)
        ImageLoader.loadImageWithDefaults(
            this,
            data as String,
            R.drawable.default_placeholder_vertical,
            ivPic
        )
    }

    /**
     * Reapplies folding to the current description, measuring the text again from scratch.
     */
    private fun onDescriptionClick(groupDetail: GroupDetailBean, view: View) {
        setExpandableDescription(context, tv_des_group, groupDetail.desc ?: "")
    }

    /**
     * joinedSkipCensor 1 with role 3 applies directly through joinGroup when logged in, and opens
     * login otherwise. Role 3 with any other joinedSkipCensor opens JoinGroupActivity for result
     * 4025, which onActivityResult turns into a reload. All other roles open the IM group chat,
     * but only when both im_group_id and title are non-empty; otherwise the tap does nothing.
     */
    private fun onBottomButtonClick(groupDetail: GroupDetailBean, view: View) {
        when (groupDetail.joinedSkipCensor) {
            1 -> {
                if (groupDetail.role == 3) {
                    if (ServerHandler.isLoggedIn()) {
                        joinGroup()
                    } else {
                        RegisterAndLoginActivity.showActivity(this, true, false)
                    }
                } else {
                    if (ValidationUtils.isStringNotEmpty(groupDetail.im_group_id)
                        && ValidationUtils.isStringNotEmpty(groupDetail.title)
                    ) {
                        ChatLauncher(context).startGroupChat(
                            groupDetail.im_group_id,
                            groupDetail.title, false
                        )
                    }

                }
            }

            else -> {
                if (groupDetail.role == 3) {
                    val intent = Intent(context, JoinGroupActivity::class.java)
                    intent.putExtra("group_from", true)
                    intent.putExtra("groupid", groupId ?: "")
                    startActivityForResult(intent, 4025)
                    StatUtil.onEvent(53306007, HashMap<String, String>().apply {
                        put("groupId", groupId ?: "")
                        put("type", "2")
                    })
                } else {
                    if (ValidationUtils.isStringNotEmpty(groupDetail.im_group_id)
                        && ValidationUtils.isStringNotEmpty(groupDetail.title)
                    ) {
                        ChatLauncher(context).startGroupChat(
                            groupDetail.im_group_id,
                            groupDetail.title, false
                        )
                    }
                }
            }


        }
    }

    /**
     * Submits the join request for the current groupId with an empty second argument, then handles
     * the outcome in the callback below.
     */
    fun joinGroup() {
        val api = ApiClient.getInstance().getApiService()
        api.applyJoinGroup(groupId, "").enqueue(object : Callback<BaseResponse<EmptyResponse?>?> {
            override fun onFailure(call: Call<BaseResponse<EmptyResponse?>?>, t: Throwable) {
                // The failure toast tells a missing network apart from any other error; nothing
                // else on the page changes.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtils2.showShortToast(this@GeneralGroupDetailActivity, "网络未连接，请检查网络设置")
                } else {
                    ToastUtils2.showShortToast(this@GeneralGroupDetailActivity, "提交失败，请重试")
                }
            }

            override fun onResponse(
                call: Call<BaseResponse<EmptyResponse?>?>,
                response: Response<BaseResponse<EmptyResponse?>?>,
            ) {
                // A null body, which Retrofit returns for a non-2xx status, ends the callback with
                // no message.
                val baseResponse = response.body() ?: return
                // State 200 counts as accepted. The page shows the submitted dialog and updates
                // groupData in place (role 2, joined) instead of reloading, so the next bottom tap
                // takes the chat branch.
                if (baseResponse.state == 200) {
                    CommonDialog.showWithHeaderTitle(
                        this@GeneralGroupDetailActivity,
                        getString(R.string.group__application_submitted),
                        getString(R.string.group__apply_to_group_chat_notification, groupData?.title),
                        getString(R.string.group__view_application_details),
                        OpenChatDialogListener(this@GeneralGroupDetailActivity)
                    )
                    groupData?.role = 2
                    groupData?.setIsJoined(true)
                    tv_bottom.text = "进入群聊"
                } else {
                    // Any other state shows the server's error_msg when present, and a generic
                    // retry message otherwise.
                    val data = baseResponse.data
                    if (data != null && ValidationUtils.isStringNotEmpty(data.error_msg)) {
                        ToastUtils2.showShortToast(this@GeneralGroupDetailActivity, data.error_msg)
                    } else {
                        ToastUtils2.showShortToast(this@GeneralGroupDetailActivity, "提交失败，请重试")
                    }

                }
            }
        })
    }

    /**
     * Role 0 shows the ID-card dialog when isIs_bind_ID_card is true, and otherwise opens
     * LiveHostAuthActivity for result 300. Every other role only gets the fund help dialog.
     * Nothing happens when that list is null or empty, or when no data is loaded.
     */
    private fun onWithdrawClick(view: View) {
        groupData?.let { group ->
            when (group.role) {
                0 -> {
                    // 群主
                    if (group.isIs_bind_ID_card()) {
                        showIdCardDialog()
                    } else {
                        // 未实名。
                        val model = LiveHostAuthActivity.ParamModel()
                        model.place = "withdraw"
                        model.isGroupWithdraw = true
                        // The parameters travel as JSON inside a Bundle, which is stored in the
                        // intent under the same 'param_key' name.
                        val bl = Bundle().apply {
                            putString("param_key", JsonUtil.toJson(model))
                        }
                        val intent = Intent().apply {
                            setClass(context, LiveHostAuthActivity::class.java)
                            putExtra("param_key", bl)
                        }
                        startActivityForResult(intent, 300)
                    }
                }

                else -> {
                    group.group_fund_help?.let {
                        if (it.isNotEmpty()) {
                            showFundHelpDialog(it)
                        }
                    }
                }
            }
        }
    }


    /**
     * Passes more_route as is; it is null when no data or no activity block is loaded.
     */
    private fun onActivityGroupClick(view: View) {
        UnifyJumpHandler.INS.jump(
            this@GeneralGroupDetailActivity,
            groupData?.group_activities?.more_route, false
        )
    }

    /**
     * Same destination as onMaterialGroupClick, but with both flags false; the last argument is
     * true only for role 3. Nothing opens before data has loaded.
     */
    private fun onHotVideoGroupClick(view: View) {
        groupData?.let {
            NewGroupZoneActivity.Companion.start(
                context,
                this.groupId ?: "",
                false,
                false,
                it.role == 3
            )
            StatUtil.onEvent(53706003, trackParams)
        }
    }

    /**
     * Same behaviour as onConstClick and onCostIconClick: the fund help dialog opens only for a
     * non-empty list.
     */
    private fun onCostHelpClick(view: View) {
        // 提现帮助
        groupData?.group_fund_help?.let {
            if (it.isNotEmpty()) {
                showFundHelpDialog(it)
            }
        }
    }

    /**
     * Delegates to setGroupReceiveOpt; checked means shielded.
     */
    private fun onShieldChecked(view: CheckBoxGroupView, isChecked: Boolean) {
        setGroupReceiveOpt(isChecked)
    }

    /**
     * Both flags are true here, unlike onHotVideoGroupClick; the same tracking event is sent.
     */
    private fun onMaterialGroupClick(view: View) {
        groupData?.let {
            NewGroupZoneActivity.Companion.start(
                context,
                this.groupId ?: "",
                true,
                true,
                it.role == 3
            )
            StatUtil.onEvent(53706003, trackParams)
        }
    }

    private fun onConstClick(view: View) {
        // 提现帮助
        groupData?.group_fund_help?.let {
            if (it.isNotEmpty()) {
                showFundHelpDialog(it)
            }
        }
    }

    private fun onCostIconClick(view: View) {
        // 问号提现帮助
        groupData?.group_fund_help?.let {
            if (it.isNotEmpty()) {
                showFundHelpDialog(it)
            }
        }
    }

    /**
     * Opens settings only when groupId is non-null, but the event fires either way.
     */
    private fun onAdminClick(view: View) {
        groupId?.let {
            GroupBasicSettingActivity.start(this@GeneralGroupDetailActivity, it)
        }
        StatUtil.onEvent(60014007, trackParams)
    }

    /**
     * help_page is handed to the jump handler as is; with no data there is neither a jump nor an
     * event.
     */
    private fun onProblemClick(view: View) {
        groupData?.let {
            UnifyJumpHandler.INS.jump(
                this@GeneralGroupDetailActivity,
                it.help_page, false
            )
            StatUtil.onEvent(53306006, trackParams)
        }
    }

    /**
     * Owner status (role 0) goes in as the admin flag and role 1 as the next flag. The event fires
     * even before data has loaded.
     */
    private fun onMemberClick(view: View) {
        groupData?.let {
            val isAdmin = it.role == 0
            GroupMemberListActivity.showActivity(
                context,
                false,
                groupId ?: "",
                isAdmin,
                it.role == 1,
                false
            )
        }
        StatUtil.onEvent(53306011, trackParams)
    }

    /**
     * showQuitGroupDialog checks that groupId and title exist itself; the event fires regardless.
     */
    private fun onExitGroupClick(view: View) {
        // 退群按钮
        showQuitGroupDialog()
        StatUtil.onEvent(60014012)
    }

    private fun onBackClick(view: View) {
        // 返回按钮
        finish()
        StatUtil.onEvent(53306004, trackParams)
    }

    /**
     * Opens the records for every loaded role except 3.
     */
    private fun onWithdrawRecordClick(view: View) {
        // 提现记录
        groupData?.let {
            if (it.role != 3) {
                WithdrawalRecordActivity.start(this, groupId)
            }
        }
    }

    /**
     * The share id is a string template of groupId, with kind 'group_card'. Event type '1' here
     * differs from the type '2' sent when JoinGroupActivity is opened.
     */
    private fun onShareClick(view: View) {
        // 分享群组
        val share = RequestShareBody()
        share.id = "$groupId"
        share.kind = "group_card"
        CommonShareActivity.start(context, share)
        StatUtil.onEvent(53306007, HashMap<String, String>().apply {
            put("groupId", groupId ?: "")
            put("type", "1")
        })
    }

    /**
     * group_auth_groups_info is read without a null check; bindGroupTag registers this listener
     * only after confirming that object and its content are non-null.
     */
    private fun onGroupTagClick(groupDetail: GroupDetailBean, view: View) {
        UnifyJumpHandler.INS.jump(
            this@GeneralGroupDetailActivity,
            groupDetail.group_auth_groups_info.route, false
        )
    }

    private fun onDialogCancelClick(dialog: CustomDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Dismisses the dialog before sending the quit request; ExitGroupCallback handles the
     * response.
     */
    private fun onExitConfirmClick(dialog: CustomDialog, view: View) {
        dialog.dismiss()
        val api = ApiClient.getInstance().getApiService()
        api.quitGroup(groupId ?: "").enqueue(ExitGroupCallback(this))
    }


    /**
     * Looks up one IM group and mirrors its receive option onto the shield checkbox; an empty id
     * returns at once.
     */
    fun queryImGroupInfo(imGroupId: String) {
        if (TextUtils.isEmpty(imGroupId)) {
            return
        }
        val groupIDList = ArrayList<String>()
        groupIDList.add(imGroupId)
        V2TIMManager.getGroupManager()
            .getGroupsInfo(groupIDList, object : V2TIMValueCallback<List<V2TIMGroupInfoResult>> {
                override fun onSuccess(groupResults: List<V2TIMGroupInfoResult>?) {
                    // Only the first result is used. Any recvOpt other than 0 shows as shielded
                    // and is stored as 2, so this method and setGroupReceiveOpt agree on the same
                    // two values.
                    if (!groupResults.isNullOrEmpty()) {
                        val imGroupInfo = groupResults[0].groupInfo
                        if (imGroupInfo.recvOpt == 0) {
                            // 未屏蔽
                            cb_shield.setCheckState(false)
                            receiveMsgOpt = 0
                        } else {
                            cb_shield.setCheckState(true)
                            // refreshState is called only on the shielded path.
                            cb_shield.refreshState()
                            // 屏蔽
                            receiveMsgOpt = 2
                        }
                    }
                }

                // Errors are ignored, so the checkbox and receiveMsgOpt keep their previous
                // values.
                override fun onError(code: Int, desc: String?) {
                    // 获取失败
                }
            })
    }

    /**
     * The attributes object has to be assigned back to the window for the new alpha to take
     * effect. 0.5 dims the page while the admin popup is open, and 1.0 restores it.
     */
    fun setWindowAlpha(alpha: Float) {
        val lp = window.attributes
        lp.alpha = alpha
        window.attributes = lp
    }

    /**
     * Builds a fresh dialog on each call: full width, wrapping height (-2 is the WRAP_CONTENT
     * value), centred, with the help entries listed vertically. The close icon dismisses it.
     */
    fun showFundHelpDialog(fundHelp: List<GroupDetailBean.GroupFundHelpBean>) {
        val dialog = CustomDialog(
            this,
            R.layout.layout_fund_help_dialog,
            R.style.NoTitleDialog,
            WindowManager.LayoutParams.MATCH_PARENT,
            -2,
            Gravity.CENTER,
            0
        )
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.rv_fund_help)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        val adapter = CostHelpAdapter()
        recyclerView.layoutManager = MyLinearLayoutManager(
            recyclerView.context,
            RecyclerView.VERTICAL,
            false
        )
        recyclerView.adapter = adapter
        adapter.setItems(fundHelp)
        ivClose.setOnClickListener {
            onHelpDialogCloseClick(dialog, it)
        }
        dialog.show()
    }

    private fun onHelpDialogCloseClick(dialog: CustomDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Returns without setting the preference when the activity is finishing or destroyed, so a
     * later load can schedule the popup again.
     */
    fun showAdminPopup() {
        if (context.isFinishing || context.isDestroyed) return

        val popupWindow = PopupWindow(context)
        popupWindow.contentView = View.inflate(context, R.layout.group_edit_popup_view, null)
        val clPopupClose = popupWindow.contentView
            .findViewById<ConstraintLayout>(R.id.cl_popup_close)
        clPopupClose.setOnClickListener { onPopupCloseClick(popupWindow, it) }
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(resources.getDrawable(R.drawable.shape_ffffff_2b497d_100, null))
        popupWindow.setOnDismissListener { resetWindowAlphaOnDismiss() }
        setWindowAlpha(0.5f)

        // The preference is set before the popup is shown, so later loads skip scheduleAdminPopup.
        MyPreference.showGroupAdminPop = true
        // Anchored to the setting label. The x offset is the label's measured width plus 6dp, and
        // the y offset lifts the popup by half the admin row height, e.g. a 48px row gives -24.
        popupWindow.showAsDropDown(
            tv_group_setting,
            tv_group_setting.measuredWidth + 6.0f.dpToPx().toInt(),
            -(rl_group_admin.measuredHeight / 2)
        )
    }

    private fun onPopupCloseClick(popupWindow: PopupWindow, view: View) {
        popupWindow.dismiss()
    }

    /**
     * Runs on every dismissal, from an outside touch or the close area, so the dimming is undone
     * each time.
     */
    private fun resetWindowAlphaOnDismiss() {
        setWindowAlpha(1.0f)
    }

    /**
     * Owner-only chain: after 1000ms the scroll view jumps to the bottom, then 500ms later the
     * popup appears, about 1.5s after binding. showAdminPopup reads measured sizes, which are zero
     * before the first layout pass.
     */
    fun scheduleAdminPopup() {
        hzs_view.postDelayed({
            scrollToBottomDelayed()
        }, 1000L)
    }

    private fun scrollToBottomDelayed() {
        hzs_view.fullScroll(View.FOCUS_DOWN)
        rl_group_admin.postDelayed({
            showAdminPopupDelayed()
        }, 500L)
    }

    private fun showAdminPopupDelayed() {
        showAdminPopup()
    }

    /**
     * The whole fund block hides when group_fund is null or empty. Role 3 sees a plain '本群可见'
     * label instead of an amount. Other roles see the raw value when it equals '0', and otherwise
     * '余额' followed by it, e.g. '余额120'.
     */
    fun bindGroupFund(data: GroupDetailBean) {
        if (data.group_fund.isNullOrEmpty()) {
            cl_const.visibility = View.GONE
        } else {
            cl_const.visibility = View.VISIBLE
            if (data.role == 3) {
                tv_coin_count.text = "本群可见"
                tv_coin_count.setTextColor(ContextCompat.getColor(context, R.color.black_333333))
                tv_coin_count.typeface = Typeface.DEFAULT
                tv_coin_count.textSize = 16f
                tv_cost_title.visibility = View.GONE
            } else {
                if ((data.group_fund ?: 0) == "0") {
                    tv_coin_count.text = data.group_fund
                } else {
                    tv_coin_count.text = "余额" + data.group_fund
                }
            }

            // The scroll_bottom request scrolls after 500ms only when the admin popup chain will
            // not run; for an owner who has not yet seen the popup, scheduleAdminPopup already
            // scrolls to the bottom. The request is ignored whenever the fund block is hidden.
            if (scrollToBottom) {
                if (MyPreference.showGroupAdminPop || data.role != 0) {
                    hzs_view.postDelayed({
                        scrollToBottomNow()
                    }, 500L)
                }
            }
            // Non-owners get a grey withdraw button; owners keep the layout's default style.
            if (data.role != 0) {
                tv_withdraw.setCornerBackground(ContextCompat.getColor(this, R.color.color_f5f5f5), 16f.dpToPx())
                tv_withdraw.setTextColor(ContextCompat.getColor(this, R.color.dark_gray_60))
            }
        }
    }

    private fun scrollToBottomNow() {
        hzs_view.fullScroll(View.FOCUS_DOWN)
    }

    /**
     * A missing level_info gives an empty label and zero progress; the privilege link then jumps
     * with a null route.
     */
    fun bindLevelInfo(data: GroupDetailBean) {
        tv_group_level.text = data.level_info?.desc ?: ""
        progressBar.progress = data.level_info?.progress ?: 0
        tv_level_privilege.setOnClickListener { onLevelInfoClick(data, it) }
    }

    private fun onLevelInfoClick(data: GroupDetailBean, view: View) {
        UnifyJumpHandler.INS.jump(
            this@GeneralGroupDetailActivity,
            data.level_info?.route, false
        )
    }

    /**
     * Hides the tag when the auth info is missing or its content is null. Otherwise it shows the
     * content on a 12dp rounded background and makes it jump to the info's route.
     */
    fun bindGroupTag(data: GroupDetailBean?) {
        data ?: return
        data.group_auth_groups_info ?: run {
            tv_group_tag.visibility = View.GONE
            return
        }

        if (data.group_auth_groups_info.content != null) {
            tv_group_tag.text = data.group_auth_groups_info.content ?: ""
            tv_group_tag.setCornerBackground(ContextCompat.getColor(context, R.color.bg_level_line), 12f.dpToPx())
            tv_group_tag.setOnClickListener { onGroupTagClick(data, it) }
            tv_group_tag.visibility = View.VISIBLE
        } else {
            tv_group_tag.visibility = View.GONE
        }
    }

    /**
     * Passes the possibly null activity list straight to the adapter; the video, material and
     * member binders below pass their lists through the same way.
     */
    fun bindActivities(activityDto: GroupDetailBean.GroupActivityBean?) {
        activityAdapter.setItems(activityDto?.activities)
    }

    fun bindHotVideos(videos: List<GroupDetailBean.HotVideo>?) {
        hotVideoAdapter.setData(videos)
    }

    fun bindMaterials(materials: List<String>) {
        materialAdapter.setData(materials)
    }

    fun bindMembers(members: List<GroupDetailBean.MembersBean>?) {
        membersAdapter.data = members
    }

    /**
     * Does nothing without an IM group id. The chosen option is stored before the SDK call, and
     * the success toast reads receiveMsgOpt when the callback runs. A failure only toasts, leaving
     * the stored value and the checkbox as the user set them.
     */
    fun setGroupReceiveOpt(isOpen: Boolean) {
        groupData?.im_group_id ?: return

        receiveMsgOpt = if (isOpen) {
            2
        } else {
            0
        }
        V2TIMManager.getMessageManager().setGroupReceiveMessageOpt(
            groupData!!.im_group_id, receiveMsgOpt,
            object : V2TIMCallback {
                override fun onSuccess() {
                    if (receiveMsgOpt == 2) {
                        ToastUtils2.showShortToast(
                            this@GeneralGroupDetailActivity,
                            MyApplication.getToString(R.string.shielded_group_chat)
                        )
                    } else {
                        ToastUtils2.showShortToast(
                            this@GeneralGroupDetailActivity,
                            MyApplication.getToString(R.string.free_group_chat)
                        )
                    }
                }

                override fun onError(code: Int, desc: String?) {
                    ToastUtils2.showShortToast(
                        this@GeneralGroupDetailActivity,
                        this@GeneralGroupDetailActivity.getString(R.string.operation_failed_please_try_later)
                    )
                }
            }
        )

    }

    fun bindTags(tags: List<GroupDetailBean.TagsBean>?) {
        tagAdapter.setTags(tags)

    }

    /**
     * Measures the text at screen width minus 32dp with no extra line spacing. Text of up to three
     * lines is shown in full. Longer text is cut and followed by '...   查看全部', whose trailing part
     * opens the full text through FoldClickSpan. In both cases tv_group_fold stays hidden.
     */
    fun setExpandableDescription(context: Context?, view: TextView?, text: String) {
        view!!.movementMethod = LinkMovementMethod.getInstance()
        val paint = view.paint
        val width = context!!.resources.displayMetrics.widthPixels - AppUtil.dp2px(32.0f)
        val layout = StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false)
        if (layout.lineCount > 3) {
            // end is the index just before the fourth line starts, normally the last character of
            // line three.
            var end = layout.getLineStart(3) - 1
            val foldText: String
            // Cuts under 12 characters are kept, dropping one more character when line four starts
            // exactly one index after line three's end. Longer cuts drop 7 more characters to
            // leave room for the suffix.
            if (end < 12) {
                if (layout.getLineStart(3) == layout.getLineEnd(2) + 1) {
                    end--
                    foldText = text.substring(0, end) + "...   查看全部"
                } else {
                    foldText = text.substring(0, end) + "...   查看全部"
                }
            } else {
                // Example: line four starting at index 60 gives end 59, then 52. The folded text
                // is 52 characters plus the 10-character suffix, 62 in all, so both spans cover
                // indices 56 to 62.
                end -= 7
                foldText = text.substring(0, end) + "...   查看全部"
            }
            // 末尾 6 个字符为可点击的展开文字
            val spannable = SpannableString(foldText)
            spannable.setSpan(
                FoldClickSpan(view, text, this),
                foldText.length - 6,
                foldText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Same six-character range as the click span, coloured blue.
            spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#4089FF")),
                foldText.length - 6,
                foldText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            view.text = spannable
            tv_group_fold.visibility = View.GONE
        } else {
            view.text = text
            tv_group_fold.visibility = View.GONE
        }
    }

    /**
     * Returns silently when groupId is empty or no title has loaded, so the exit button does
     * nothing until then.
     */
    fun showQuitGroupDialog() {
        if (groupId.isNullOrEmpty()) {
            return
        }
        if (groupData == null || groupData?.title == null) {
            return
        }
        val dialog = CustomDialog(
            this,
            R.layout.dialog_fragment_leave_group,
            R.style.NoTitleDialog,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER,
            0
        )

        val tvQuitContent = dialog.findViewById<TextView>(R.id.tv_quit_content)

        val confirmMsg = SpannableStringBuilder()
        // Example: title 'abc' yields '确定要退出群组 abc 吗?'. The prefix is 8 characters, so indexOf
        // finds the title at 8 and bold covers 8 to 11. indexOf takes the first match, which is
        // the title unless the prefix itself contains it.
        confirmMsg.append("确定要退出群组 ").append(groupData!!.title).append(" 吗?")

        val title = confirmMsg.toString()
        val start = title.indexOf(groupData!!.title)
        val styleSpan = StyleSpan(Typeface.BOLD)
        confirmMsg.setSpan(styleSpan, start, start + (groupData!!.title.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvQuitContent.text = confirmMsg

        val tvQuitCancel = dialog.findViewById<TextView>(R.id.tv_quit_cancel)
        tvQuitCancel.text = getString(R.string.cancel)
        tvQuitCancel.setOnClickListener {
            onDialogCancelClick(dialog, it)
        }

        val tvQuitConfirm = dialog.findViewById<TextView>(R.id.tv_quit_confirm)
        tvQuitConfirm.text = getString(R.string.exit)
        tvQuitConfirm.setOnClickListener {
            onExitConfirmClick(dialog, it)
        }

        dialog.show()

    }

    /**
     * Real-name prompt with both buttons in the same dark text colour; clicks go to
     * ExitDialogListener, which receives the dialog as well as this activity.
     */
    fun showIdCardDialog() {
        val commonDialog = CommonDialog(this)
        commonDialog.setTitleVisible(true)
        commonDialog.setMessage(resources.getString(R.string.ok_to_certify))
        commonDialog.setCancelText(resources.getString(R.string.real_name_verification_ok_text))
        commonDialog.setConfirmText(resources.getString(R.string.inactive_real_name_verification))
        commonDialog.setConfirmTextColor(ContextCompat.getColor(this, R.color.black_333333))
        commonDialog.setCancelTextColor(ContextCompat.getColor(this, R.color.black_333333))
        commonDialog.setListener(
            ExitDialogListener(
                commonDialog,
                this
            )
        )
        commonDialog.show()
    }
}
