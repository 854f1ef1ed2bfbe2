/*
 * Builds and shows a full-width, bottom-anchored dialog filled from the FansViewerCallbacks passed
 * in, and sends user clicks back out through that object's callbacks. showDialog creates the
 * Dialog and inflates its layout. initDialogViews then stores each child view in the nullable
 * fields, and setDialogViews fills them from param.data and attaches the click listeners. Task
 * rows are drawn by the nested TaskListAdapter, whose action click goes to param.taskCallback and
 * then closes the dialog. Most clicks also send a StatUtil event with the current user id and room
 * id.
 */
package cn.galvivo.modules.live_trtc.model_view

import analytics2.StatUtil
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.LiveV650FansViewerAudienceInfoTaskInfoBean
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
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import app.util2.ImageLoader
import app.base.mvp.BaseViewModel

/**
 * 粉丝团详情弹窗
 */
class LiveModelViewFansV650ViewerJoinOn(private val param: FansViewerCallbacks): BaseViewModel() {
    /**
     * Log tag shared by every LogUtil call in this class.
     */
    private val tag = LiveModelViewFansV650ViewerJoinOn::class.java.simpleName

    // 浮窗dialog
    private var dialog: Dialog? = null
    /**
     * Root of the inflated layout; initDialogViews assigns nothing while this is null, so every
     * view field below stays null.
     */
    private var dialogView: View? = null
    private var badgeIcon: ImageView? = null
    private var badgeText: TextView? = null
    private var introduceText: TextView? = null
    private var fansCount: TextView? = null
    private var detailButton: TextView? = null
    private var introButton: View? = null
    private var privilegeButton: TextView? = null
    private var taskList: RecyclerView? = null
    private var anchorAvatar: RoundRectImageView ? = null
    private var anchorName: TextView? = null
    private var audienceDesc: TextView? = null
    private var progressBar: ProgressBar? = null
    private var unlockLabel: TextView? = null
    private var unlockHint: TextView? = null
    private var unlockIcon: ImageView? = null
    private var closeButton: View? = null


    override fun initView() {
        super.initView()
        LogUtil.d(tag, "onCreate")
    }

    override fun onCreateWithBundle(parameter: Bundle?) {
        super.onCreateWithBundle(parameter)
        LogUtil.d(tag, "onCreate")
    }

    /**
     * Dismisses any showing dialog before the base class tears down, so the window is not left
     * open after destroy.
     */
    override fun onDestroy() {
        dismissDialog()
        super.onDestroy()
        LogUtil.d(tag, "onDestroy")
    }

    /**
     * 显示详细信息dialog
     */
    fun showDialog() {
        LogUtil.d(tag, "showDialog")

        // 如果没有context，直接返回
        if ( ActivityUtils.isActivityAlive(param.activity).not()) return

        // 已经显示，直接退出
        if ( isDialogShowing(dialog)) return

        // A new Dialog and a freshly inflated layout are built on each call. The null root means
        // the XML root's layout_ attributes are not applied against a parent.
        dialog = Dialog(param.activity!!)
        val view = LayoutInflater.from(param.activity).inflate(R.layout.view_dialog_fans_v650_viewer_join_on, null)
        dialog?.setContentView(view)
        dialogView = view

        // Must run before setDialogViews, which reads only the fields that initDialogViews
        // assigns.
        initDialogViews()
        setDialogViews()

        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)

        // Sets the width to the screen width and writes the attributes back. It also sets
        // dimAmount to 0 so the screen behind is not darkened, pins the window to the bottom and
        // uses a transparent background.
        dialog?.window?.run {
            attributes?.width = ScreenUtils.getScreenWidth()
            this.attributes = attributes
            attributes?.dimAmount = 0f
            this.setGravity(Gravity.BOTTOM)
            this.setBackgroundDrawableResource(R.color.transparent)
        }

        dialog?.show()

        // Sent after show(); the ids are interpolated into strings, so a missing room id is
        // recorded as the text "null".
        StatUtil.onEvent(65020006, mutableMapOf<String, String>().apply {
            put("current_user_id", "${ServerHandler.getCurrentUserId()}")
            put("room_id", "${LiveUserInfoCache.INSTANCE.liveParam?.room_id}")
        })
    }

    /**
     * Opens nothing itself; it only hands param.data to closeCallback and leaves this dialog as it
     * is.
     */
    fun showUserPrivilegeDialog() {
        LogUtil.d(tag, "showUserPrivilegeDialog")
        param.closeCallback?.invoke(param.data)
    }

    /**
     * Dismisses and clears the reference only when the dialog counts as showing; otherwise dialog
     * keeps its old value.
     */
    fun dismissDialog() {
        LogUtil.d(tag, "dismissDialog")
        if ( isDialogShowing(dialog) ) {
            dialog?.dismiss()
            dialog = null
        }
    }

    fun getParam(): FansViewerCallbacks {
        return param
    }

    /**
     * 初始化粉丝牌dialog内控件
     */
    private fun initDialogViews() {
        LogUtil.d(tag, "initDialogViews")
        if ( dialogView == null ) return

        // findViewById returns null for an id absent from the layout, and all later uses go
        // through safe calls, so a missing view is skipped.
        badgeIcon = dialogView!!.findViewById(R.id.iv_badge_icon)
        badgeText = dialogView!!.findViewById(R.id.tv_badge_text)
        introduceText = dialogView!!.findViewById(R.id.tv_introduce)
        fansCount = dialogView!!.findViewById(R.id.tv_fans_count)
        detailButton = dialogView!!.findViewById(R.id.tv_detail)
        introButton = dialogView!!.findViewById(R.id.ll_layout5)
        privilegeButton = dialogView!!.findViewById(R.id.tv_privilege)
        taskList = dialogView!!.findViewById(R.id.recycler_view)
        anchorAvatar = dialogView!!.findViewById(R.id.iv_avatar)
        anchorName = dialogView!!.findViewById(R.id.tv_anchor_name)
        audienceDesc = dialogView!!.findViewById(R.id.tv_audience_desc)
        unlockLabel = dialogView!!.findViewById(R.id.tv_unlock_label)
        progressBar = dialogView!!.findViewById(R.id.progress_bar)
        unlockHint = dialogView!!.findViewById(R.id.tv_next_unlock_privilege_hint)
        unlockIcon = dialogView!!.findViewById(R.id.iv_unlock_icon)
        closeButton = dialogView!!.findViewById(R.id.ll_layout6)
    }

    /**
     * 设置粉丝牌dialog内控件的点击事件及填充数据
     */
    private fun setDialogViews() {
        LogUtil.d(tag, "setDialogViews")
        // 关闭
        closeButton?.setOnClickListener {
            dismissDialog()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // 介绍
        introButton?.setOnClickListener {
            // Passes only the introduce field, which may be null, to mapCallback.
            param.mapCallback?.invoke(param.data?.introduce)

            StatUtil.onEvent(65020008, mutableMapOf<String, String>().apply {
                put("current_user_id", "${ServerHandler.getCurrentUserId()}")
                put("room_id", "${LiveUserInfoCache.INSTANCE.liveParam?.room_id}")
            })

            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // 查看详情
        detailButton?.setOnClickListener {
            // Passes the whole data object, possibly null, to dataCallback.
            param.dataCallback?.invoke(param.data)
            StatUtil.onEvent(65020007, mutableMapOf<String, String>().apply {
                put("current_user_id", "${ServerHandler.getCurrentUserId()}")
                put("room_id", "${LiveUserInfoCache.INSTANCE.liveParam?.room_id}")
            })
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // 查看全部特权
        privilegeButton?.setOnClickListener {
            showUserPrivilegeDialog()
            StatUtil.onEvent(65020009, mutableMapOf<String, String>().apply {
                put("current_user_id", "${ServerHandler.getCurrentUserId()}")
                put("room_id", "${LiveUserInfoCache.INSTANCE.liveParam?.room_id}")
            })
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // 粉丝牌等级和主题
        val badgeInfo = param.data?.audience_info?.badge_info
        // Without badge_info, both badge views are hidden and the image is not loaded.
        if ( badgeInfo != null ) {
            badgeIcon?.visibility = View.VISIBLE
            badgeText?.visibility = View.VISIBLE

            ImageLoader.loadImageWithDefaults(param.activity, badgeInfo.bg_icon, 0, badgeIcon)

            // A null name becomes an empty topic.
            var topic = badgeInfo.name ?: ""
            // Names longer than 3 characters are cut to their first 2, so "ABCD" becomes "AB"
            // while "ABC" stays whole. Level 5 with "ABCD" shows "5 AB"; a null level leaves a
            // leading space.
            if ( topic.length > 3 ) {
                topic = topic.substring(0, 2)
            }
            badgeText?.text = "${badgeInfo.level ?: ""} ${topic}"
        } else {
            badgeIcon?.visibility = View.GONE
            badgeText?.visibility = View.GONE
        }

        // 主播描述及图标
        val introBuilder = SpanUtils().apply {
                    this.append("")
                    // When anchor_info or desc is null, an empty string is written.
                    this.append("${param.data?.anchor_info?.desc ?: ""}")
                    this.append(" ")
                    val bm = ImageUtils.getBitmap(R.drawable.img_fans_badge_gen)
                    val width = DensityUtils.dp2px(16f)
                    val height = DensityUtils.dp2px(16f)
                    val smallBm = ImageUtils.scale(bm, width, height, true)
                    if (smallBm != null && !smallBm.isRecycled) this.appendImage(smallBm, 2)
        }
        introduceText?.text = introBuilder.create()
        introduceText?.setOnClickListener {
            // Jumps with the raw introduce value, while introButton hands the same value to
            // mapCallback instead. The event adds a location field of "5".
            UnifyJumpHandler.INS.jump(param.activity, param.data?.introduce, false)

            StatUtil.onEvent(65007003, mutableMapOf<String, String>().apply {
                put("current_user_id", "${ServerHandler.getCurrentUserId()}")
                put("room_id", "${LiveUserInfoCache.INSTANCE.liveParam?.room_id}")
                put("location", "5")
            })

            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // 粉丝总数
        fansCount?.text = "${param.data?.anchor_info?.count ?: ""}"

        // 主播头像
        ImageLoader.loadImageNoPlaceholder(param.activity, param.data?.anchor_info?.icon_url, 0, anchorAvatar)

        // 主播名字
        anchorName?.text = param.data?.anchor_info?.name ?: ""

        // 解锁特权的描述
        audienceDesc?.text = param.data?.audience_info?.desc ?: ""

        // 解锁特权进度
        val current = param.data?.audience_info?.current ?: 0
        // Missing values default to 0.
        val total = param.data?.audience_info?.total ?: 0
        // A zero total skips the update, which avoids division by zero and leaves the bar at its
        // layout value.
        if (total != 0) {
            // Integer percent, rounded down: current 3 and total 7 gives 300 / 7 = 42. A current
            // above total yields over 100, which ProgressBar clamps to its max.
            progressBar?.progress = current * 100 / total
        }

        // 任务列表
        val adapter = TaskListAdapter(TaskListAdapterParam(
                activity = param.activity,
                onItemSendClick = { item, position ->
                    param.taskCallback?.invoke(item, position)
                    dismissDialog()
                }
        )).apply {
            // Inside apply, this@apply is the adapter, not the RecyclerView.
            taskList?.run {
                layoutManager = LinearLayoutManager(param.activity, LinearLayoutManager.VERTICAL, false)
                this.adapter = this@apply
            }
            // Passes a mutable copy of task_list, or null when either audience_info or task_list
            // is missing.
            setNewData(param.data?.audience_info?.task_list?.toMutableList())
        }

        // 即将解锁的特权
        val privilegeList = param.data?.run {
            // Null when data or audience_info is null; the empty check below treats null and empty
            // the same way.
            audience_info?.need_unlock_privilege
        }

        // With at least one privilege, the label and the first privilege's icon are shown and the
        // hint is hidden; otherwise the hint alone is shown.
        if ( !privilegeList.isNullOrEmpty() ) {
            unlockHint?.visibility = View.GONE
            unlockLabel?.visibility = View.VISIBLE
            unlockIcon?.visibility = View.VISIBLE

            ImageLoader.loadImageWithDefaults(param.activity, privilegeList[0].icon, 0, unlockIcon)
        } else {
            unlockHint?.visibility = View.VISIBLE
            unlockLabel?.visibility = View.GONE
            unlockIcon?.visibility = View.GONE
        }
        // 全部特权 点击事件
        unlockHint?.setOnClickListener {
            // The hint, label and icon listeners all do the same thing and send the same event.
            showUserPrivilegeDialog()
            StatUtil.onEvent(65020011, mutableMapOf<String, String>().apply {
                put("current_user_id", "${ServerHandler.getCurrentUserId()}")
                put("room_id", "${LiveUserInfoCache.INSTANCE.liveParam?.room_id}")
            })
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // 下一个特权 点击事件
        unlockLabel?.setOnClickListener {
            showUserPrivilegeDialog()
            StatUtil.onEvent(65020011, mutableMapOf<String, String>().apply {
                put("current_user_id", "${ServerHandler.getCurrentUserId()}")
                put("room_id", "${LiveUserInfoCache.INSTANCE.liveParam?.room_id}")
            })
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // 下一个特权 点击事件
        unlockIcon?.setOnClickListener {
            showUserPrivilegeDialog()
            StatUtil.onEvent(65020011, mutableMapOf<String, String>().apply {
                put("current_user_id", "${ServerHandler.getCurrentUserId()}")
                put("room_id", "${LiveUserInfoCache.INSTANCE.liveParam?.room_id}")
            })
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * 粉丝牌dialog内任务列表适配器
     */
    class TaskListAdapter(private val adapterParam: TaskListAdapterParam):
            BaseQuickAdapter<LiveV650FansViewerAudienceInfoTaskInfoBean, BaseViewHolder>(R.layout.item_fans_badge_human_task_v650, null) {
        private val tag = TaskListAdapter::class.java.simpleName

        /**
         * Binds one task row from item and the adapter's data list; the send action goes out
         * through adapterParam.
         */
        override fun convert(holder: BaseViewHolder, item: LiveV650FansViewerAudienceInfoTaskInfoBean) {
            LogUtil.d(tag, "convert,item=${item.toString()}")

            // The index comes from the first element equal to item, not from the holder, so items
            // that compare equal all report the earliest index.
            val position = data.indexOf(item)

            val iconImg = holder.getView<ImageView>(R.id.iv_icon)
            val title = holder.getView<TextView>(R.id.tv_title)
            val progressTx = holder.getView<TextView>(R.id.tv_progress)
            val sendGift = holder.getView<TextView>(R.id.tv_action)
            val finish = holder.getView<TextView>(R.id.tv_finish_text)


            ImageLoader.loadImageWithDefaults(adapterParam.activity, item.icon, 0, iconImg)
            title?.text = item.title ?: ""
            sendGift?.text = item.action_name ?: ""
            finish?.text = item.reward ?: ""

            // Only a value of exactly 1 counts as finished; any other value, including null, shows
            // the action button.
            if ( item.finished == 1 ) {
                sendGift?.visibility = View.GONE
                finish?.visibility = View.VISIBLE

                progressTx?.text = "已完成"
            } else {
                sendGift?.visibility = View.VISIBLE
                finish?.visibility = View.GONE

                // Unfinished rows put the reward string in the progress text, not a count.
                progressTx?.text = "${item.reward ?: ""}"
            }

            // Reset on each bind, so a recycled holder always reports its current item and
            // position. A null onItemSendClick means the click is only tracked.
            sendGift?.setOnClickListener {
                adapterParam.onItemSendClick?.invoke(item, position)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
    }

    /**
     * Both values can be null and default to null; the outer class fills in the activity and a
     * callback that forwards to taskCallback and then dismisses.
     */
    data class TaskListAdapterParam(
            var activity: Activity? = null,
            var onItemSendClick: ((item: LiveV650FansViewerAudienceInfoTaskInfoBean, position: Int) -> Unit)? = null
    )
}
