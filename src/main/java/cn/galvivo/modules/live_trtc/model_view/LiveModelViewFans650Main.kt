/*
 * Builds and shows a bottom-anchored dialog about a host's fan group, filled from param.host and
 * the live-room caches. Its two tabs switch between a member list and a task list. showDialog
 * inflates the layout, then initDialogViews binds the view fields, then setDialogViews fills those
 * views and wires their click listeners. The wiring needs that order, because it only reaches
 * views through the fields. Clicks hand the host bean or its introduce value to callbacks held in
 * param, and most taps also send a StatUtil event carrying the current user id and room id. Both
 * nested adapters share one row layout, and onDestroy calls dismissDialog.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import analytics2.StatUtil

import app.base.mvp.BaseViewModel
import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.LiveV650FansHostMemberBean
import cn.galvivo.modules.live_trtc.bean.LiveV650FansHostTaskBean
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.ImageUtils
import cn.galvivo.utilcode.util.ScreenUtils
import cn.galvivo.utilcode.util.SpanUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import org.jetbrains.anko.textColor

/**
 * Keeps the dialog and every child view as nullable fields that stay null until showDialog runs.
 * param supplies the activity, the host bean and the callbacks that clicks invoke.
 */
class LiveModelViewFans650Main(val param: LiveV650FansHostParams) : BaseViewModel() {

    /**
     * Set by showDialog and cleared by dismissDialog, but only while it is showing. The
     * isDialogShowing check on it stops a second dialog from being opened over the first.
     */
    private var dialog: Dialog? = null
    /**
     * Root of the inflated layout; initDialogViews looks up every other view field inside it.
     */
    private var dialogView: View? = null
    private var hostIcon: ImageView? = null
    private var hostName: TextView? = null
    private var statusIcon: ImageView? = null
    private var hostDesc: TextView? = null
    private var introduceText: TextView? = null
    private var rankText: TextView? = null
    /**
     * firstTab, firstPanel and memberList form one group, and secondTab, secondPanel and taskList
     * form the other. setDialogViews and both tab listeners always switch all six views together.
     */
    private var firstTab: TextView? = null
    private var secondTab: TextView? = null
    private var secondPanel: View? = null
    private var firstPanel: View? = null
    private var memberList: RecyclerView? = null
    private var taskList: RecyclerView? = null
    private var introEditButton: View? = null
    private var closeButton: View? = null

    private val tag = LiveModelViewFans650Main::class.java.simpleName

    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        LogUtil.d(tag, "onCreate")
    }

    override fun initView() {
        super.initView()
        LogUtil.d(tag, "onCreate")
    }

    /**
     * Closes any showing dialog before the base teardown, so the dialog is not left attached once
     * this view model is destroyed.
     */
    override fun onDestroy() {
        dismissDialog()
        super.onDestroy()
        LogUtil.d(tag, "onDestroy")
    }

    /**
     * Returns without building anything when the activity is not alive, when a dialog is already
     * showing, or when there is no host bean. Repeated calls therefore open at most one dialog at
     * a time.
     */
    fun showDialog() {
        LogUtil.d(tag, "showDialog")
        if (!ActivityUtils.isActivityAlive(param.activity)) {
            return
        }
        if (isDialogShowing(dialog)) {
            return
        }
        if (param.host == null) {
            return
        }
        // The !! relies on the aliveness check above having passed for param.activity.
        dialog = Dialog(param.activity!!)
        val view = LayoutInflater.from(param.activity).inflate(R.layout.ui_live_dialog_fans_650_main, null)
        dialog?.setContentView(view)
        dialogView = view
        // initDialogViews must run before setDialogViews. Filling and wiring go through the fields
        // it sets, so with the order swapped every ?. call would be skipped.
        initDialogViews()
        setDialogViews()
        dialog?.run {
            // Both a tap outside the dialog and the back key close it.
            setCanceledOnTouchOutside(true)
            setCancelable(true)
            val window = this.window
            val lp = window?.attributes
            // Widens the window to the full screen width. The attributes object is assigned back
            // so the new width is applied.
            lp?.width = ScreenUtils.getScreenWidth()
            window?.attributes = lp
            val lp2 = window?.attributes
            lp2?.dimAmount = 0f
            // Pins the sheet to the bottom of the screen. show() runs last, after the size,
            // gravity and background are all set.
            window?.setGravity(Gravity.BOTTOM)
            window?.setBackgroundDrawableResource(R.color.trans_background)
            show()
        }
    }

    /**
     * Does nothing when no dialog is showing. After a dismiss the field is nulled, so the next
     * showDialog builds a fresh dialog and a fresh set of views.
     */
    fun dismissDialog() {
        LogUtil.d(tag, "dismissDialog")
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    private val onCloseClick = View.OnClickListener {
        dismissDialog()
    }

    /**
     * Passes the host's current introduce value to onExtraMapCallback, then logs the event. When
     * no live param is cached, the room id is written as the text null, because the string
     * template prints a null value that way.
     */
    private val onIntroEditClick = View.OnClickListener {
        param.onExtraMapCallback?.invoke(param.host?.introduce)
        val map = mutableMapOf<String, String>()
        map["current_user_id"] = "${ServerHandler.getCurrentUserId()}"
        map["room_id"] = "${LiveUserInfoCache.getLiveParam()?.room_id}"
        StatUtil.onEvent(65007004, map)
    }

    /**
     * Acts only when name_status is 1. Any other value, or a null host, makes the tap do nothing,
     * because null == 1 is false.
     */
    private val onNameStatusClick = View.OnClickListener {
        if (param.host?.name_status == 1) {
            param.onItemClick?.invoke(param.host)
            val map = mutableMapOf<String, String>()
            map["current_user_id"] = "${ServerHandler.getCurrentUserId()}"
            map["room_id"] = "${LiveUserInfoCache.getLiveParam()?.room_id}"
            map["type"] = "${if (param.host?.name_status == 1) 1 else 2}"
            StatUtil.onEvent(65007002, map)
        }
    }

    /**
     * Uses the introduce value as the jump target, with false as the third argument, and records
     * location 1 in the event map.
     */
    private val onIntroduceClick = View.OnClickListener {
        UnifyJumpHandler.INS.jump(param.activity, param.host?.introduce, false)
        val map = mutableMapOf<String, String>()
        map["current_user_id"] = "${ServerHandler.getCurrentUserId()}"
        map["room_id"] = "${LiveUserInfoCache.getLiveParam()?.room_id}"
        map["location"] = "1"
        StatUtil.onEvent(65007003, map)
    }

    /**
     * Shows the second panel and the task list, hides the first panel and the member list, and
     * moves the highlight colour to the second tab. onFirstTabClick below does the exact mirror of
     * this.
     */
    private val onSecondTabClick = View.OnClickListener {
        firstTab?.textColor = Color.parseColor("#1A1A1C")
        secondTab?.textColor = Color.parseColor("#ffff8856")
        firstPanel?.isVisible = false
        secondPanel?.isVisible = true
        memberList?.isVisible = false
        taskList?.isVisible = true
        val map = mutableMapOf<String, String>()
        map["current_user_id"] = "${ServerHandler.getCurrentUserId()}"
        map["room_id"] = "${LiveUserInfoCache.getLiveParam()?.room_id}"
        StatUtil.onEvent(65007006, map)
    }

    private val onFirstTabClick = View.OnClickListener {
        firstTab?.textColor = Color.parseColor("#ffff8856")
        secondTab?.textColor = Color.parseColor("#1A1A1C")
        firstPanel?.isVisible = true
        secondPanel?.isVisible = false
        memberList?.isVisible = true
        taskList?.isVisible = false
        val map = mutableMapOf<String, String>()
        map["current_user_id"] = "${ServerHandler.getCurrentUserId()}"
        map["room_id"] = "${LiveUserInfoCache.getLiveParam()?.room_id}"
        StatUtil.onEvent(65007005, map)
    }

    /**
     * Looks up each field by id inside dialogView. A missing id leaves that field null, and every
     * later ?. use of it is silently skipped.
     */
    private fun initDialogViews() {
        LogUtil.d(tag, "initDialogViews")
        dialogView?.apply {
            hostIcon = findViewById(R.id.ivAvatar)
            hostName = findViewById(R.id.tvNickname)
            statusIcon = findViewById(R.id.ivNameStatus)
            hostDesc = findViewById(R.id.tvDesc)
            introduceText = findViewById(R.id.second_league_label)
            rankText = findViewById(R.id.tv_second_league_class)
            firstTab = findViewById(R.id.tv_intro)
            secondTab = findViewById(R.id.tv_task)
            secondPanel = findViewById(R.id.ll_task_panel)
            firstPanel = findViewById(R.id.rl_intro_panel)
            memberList = findViewById(R.id.fansGroupRecyclerView)
            taskList = findViewById(R.id.rvTaskList)
            introEditButton = findViewById(R.id.ll_modify_btn)
            closeButton = findViewById(R.id.btn_close_fans_wrap)
        }
    }

    /**
     * Public, but it depends on initDialogViews having filled the fields. It also needs
     * param.activity to be non-null, because both adapters are built with !!.
     */
    fun setDialogViews() {
        LogUtil.d(tag, "setDialogViews")
        closeButton?.setOnClickListener(onCloseClick)
        introEditButton?.setOnClickListener(onIntroEditClick)

        // name_status 1 picks one status drawable, and any other value or a null host picks the
        // other. The same check gates onNameStatusClick.
        if (param.host?.name_status == 1) {
            val iconDrawable = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.profile_icon_host_zywg)
            statusIcon?.setImageDrawable(iconDrawable)
        } else {
            val iconDrawable = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.profile_icon_host_nozy)
            statusIcon?.setImageDrawable(iconDrawable)
        }
        statusIcon?.setOnClickListener(onNameStatusClick)

        // The avatar URL comes from the room info cache, not from param.host. When no room info is
        // cached, a null URL is passed to the loader.
        ImageLoader.loadImageLegacy(param.activity, LiveUserInfoCache.getRoomInfo()?.host_icon_url, 0, hostIcon)

        // Names longer than three characters are cut down to the first two
        var name = param.host?.name ?: ""
        // For example, a five-character name keeps only its first two characters, while a
        // three-character name is shown whole.
        if (name.length > 3) {
            name = name.substring(0, 2)
        }
        hostName?.text = name

        hostDesc?.let {
            val desc = param.host?.desc ?: ""
            it.text = desc
        }

        introduceText?.apply {
            val span = SpanUtils().apply {
                append("")
                append("说明")
                append(" ")
                // Scales the link_next drawable to 16dp by 16dp. If scaling gives no bitmap or a
                // recycled one, the label keeps its text and simply has no image.
                val bitmap = ImageUtils.scaleBitmap(
                        ImageUtils.getBitmap(R.drawable.link_next),
                        DensityUtils.dp2px(16f),
                        DensityUtils.dp2px(16f),
                        true)
                if (bitmap != null && !bitmap.isRecycled) {
                    appendImage(bitmap, 2)
                }
            }.create()
            text = span
            // The whole label is the tap target for the introduce jump, not only the trailing
            // image.
            setOnClickListener(onIntroduceClick)
        }

        rankText?.apply {
            text = param.host?.rank ?: ""
        }

        // Opens on the first tab. These lines set the same state that onFirstTabClick sets, but
        // they do not send its event.
        firstTab?.textColor = Color.parseColor("#ffff8856")
        secondTab?.textColor = Color.parseColor("#1A1A1C")
        firstPanel?.isVisible = true
        secondPanel?.isVisible = false
        memberList?.isVisible = true
        taskList?.isVisible = false
        firstTab?.setOnClickListener(onFirstTabClick)
        secondTab?.setOnClickListener(onSecondTabClick)

        // member_info is copied into a new mutable list for setNewInstance. A null host or null
        // member_info passes null through instead of a list.
        val memberInfoList = param.host?.member_info
        val memberListManager = LinearLayoutManager(param.activity, RecyclerView.VERTICAL, false)
        memberList?.layoutManager = memberListManager
        // Routes row taps by item.type: new calls onAvatarClick, member calls onFollowClick and
        // silence calls onReportClick. Each passes the host bean and logs its own event id, and
        // any other type does nothing.
        val memberAdapter = MemberListAdapter(param.activity!!) { item, position ->
            when (item.type) {
                "new" -> {
                    param.onAvatarClick?.invoke(param.host)
                    val map = mutableMapOf<String, String>()
                    map["current_user_id"] = "${ServerHandler.getCurrentUserId()}"
                    map["room_id"] = "${LiveUserInfoCache.getLiveParam()?.room_id}"
                    StatUtil.onEvent(65007008, map)
                }
                "member" -> {
                    param.onFollowClick?.invoke(param.host)
                    val map = mutableMapOf<String, String>()
                    map["current_user_id"] = "${ServerHandler.getCurrentUserId()}"
                    map["room_id"] = "${LiveUserInfoCache.getLiveParam()?.room_id}"
                    StatUtil.onEvent(65007007, map)
                }
                "silence" -> {
                    param.onReportClick?.invoke(param.host)
                    val map = mutableMapOf<String, String>()
                    map["current_user_id"] = "${ServerHandler.getCurrentUserId()}"
                    map["room_id"] = "${LiveUserInfoCache.getLiveParam()?.room_id}"
                    StatUtil.onEvent(65007009, map)
                }
            }
        }
        memberList?.adapter = memberAdapter
        memberAdapter.setNewInstance(memberInfoList?.toMutableList())

        // Task rows are set up in the same way as member rows, but from host.task_info, with their
        // own vertical layout manager.
        val taskInfoList = param.host?.task_info
        val taskListManager = LinearLayoutManager(param.activity, RecyclerView.VERTICAL, false)
        taskList?.layoutManager = taskListManager
        val taskAdapter = TaskListAdapter(param.activity!!) { item, position ->

        }
        taskList?.adapter = taskAdapter
        taskAdapter.setNewInstance(taskInfoList?.toMutableList())

    }

    /**
     * Binds task beans to the shared row layout. The reward goes into the description slot, and
     * the count is shown with a unit suffix.
     */
    class TaskListAdapter(
            val activity: Activity,
            private val onItemClick: ((LiveV650FansHostTaskBean, Int) -> Unit)?
    ) : BaseQuickAdapter<LiveV650FansHostTaskBean, BaseViewHolder>(R.layout.ui_live_dialog_fans_650_main_item) {

        private val tag = TaskListAdapter::class.java.simpleName

        override fun convert(helper: BaseViewHolder, item: LiveV650FansHostTaskBean) {
            LogUtil.d(tag, "convert,item=$item")
            // indexOf matches by equals, so two equal entries both report the index of the first
            // one. The value is captured when the row is bound and handed to the click callback.
            val position = data.indexOf(item)
            val icon = helper.getView<ImageView>(R.id.iv_icon)
            val title = helper.getView<TextView>(R.id.tv_title)
            val desc = helper.getView<TextView>(R.id.tv_desc)
            val count = helper.getView<TextView>(R.id.tv_count)
            val root = helper.getView<View>(R.id.root)
            // Each bind replaces the row's listener, so a recycled view never keeps the previous
            // item's click handler.
            root?.setOnClickListener {
                onItemClick?.invoke(item, position)
            }
            ImageLoader.loadImageWithDefaults(activity, item.icon, 0, icon)
            title?.text = item.title ?: ""
            desc?.text = item.reward ?: ""
            val countSpan = SpanUtils().apply {
                // A null count is shown as 0, so a task with no count reads 0 followed by the
                // suffix.
                append(("${item.count ?: 0}"))
                append(("人"))
            }
            count?.text = countSpan.create()
        }

    }

    /**
     * Follows the same binding steps and row layout as TaskListAdapter. It shows desc instead of a
     * reward and adds a small trailing icon after the count.
     */
    class MemberListAdapter(
            val activity: Activity,
            private val onItemClick: ((LiveV650FansHostMemberBean, Int) -> Unit)?
    ) : BaseQuickAdapter<LiveV650FansHostMemberBean, BaseViewHolder>(R.layout.ui_live_dialog_fans_650_main_item) {

        private val tag = MemberListAdapter::class.java.simpleName

        override fun convert(helper: BaseViewHolder, item: LiveV650FansHostMemberBean) {
            LogUtil.d(tag, "convert,item=$item")
            // Same indexOf lookup as in TaskListAdapter, with the same first-match result for
            // equal entries.
            val position = data.indexOf(item)
            val icon = helper.getView<ImageView>(R.id.iv_icon)
            val title = helper.getView<TextView>(R.id.tv_title)
            val desc = helper.getView<TextView>(R.id.tv_desc)
            val count = helper.getView<TextView>(R.id.tv_count)
            val root = helper.getView<View>(R.id.root)
            root?.setOnClickListener {
                onItemClick?.invoke(item, position)
            }
            ImageLoader.loadImageWithDefaults(activity, item.icon, 0, icon)
            title?.text = item.title ?: ""
            desc?.text = item.desc ?: ""
            // All three branches build the same count text followed by the scaled link_next_small
            // icon. Only these three type values set tv_count at all.
            when (item.type) {
                "new" -> {
                    val content = SpanUtils().apply {
                        append(("${item.count}"))
                        append(("人"))
                        val bitmap = ImageUtils.scaleBitmap(
                                ImageUtils.getBitmap(R.drawable.link_next_small),
                                DensityUtils.dp2px(16f),
                                DensityUtils.dp2px(16f),
                                true)
                        // As with the intro label, a missing or recycled bitmap leaves the count
                        // as plain text.
                        if (bitmap != null && !bitmap.isRecycled) {
                            appendImage(bitmap, 2)
                        }
                    }.create()
                    count?.text = content
                }
                "member" -> {
                    val content = SpanUtils().apply {
                        append(("${item.count}"))
                        append(("人"))
                        val bitmap = ImageUtils.scaleBitmap(
                                ImageUtils.getBitmap(R.drawable.link_next_small),
                                DensityUtils.dp2px(16f),
                                DensityUtils.dp2px(16f),
                                true)
                        if (bitmap != null && !bitmap.isRecycled) {
                            appendImage(bitmap, 2)
                        }
                    }.create()
                    count?.text = content
                }
                "silence" -> {
                    val content = SpanUtils().apply {
                        append(("${item.count}"))
                        append(("人"))
                        val bitmap = ImageUtils.scaleBitmap(
                                ImageUtils.getBitmap(R.drawable.link_next_small),
                                DensityUtils.dp2px(16f),
                                DensityUtils.dp2px(16f),
                                true)
                        if (bitmap != null && !bitmap.isRecycled) {
                            appendImage(bitmap, 2)
                        }
                    }.create()
                    count?.text = content
                }
            }

        }

    }

}
