/*
 * Bottom-sheet dialog that lists the viewer's daily tasks and acts on taps. Each time the dialog
 * is shown, it asks the presenter for the list for the cached room, and the presenter answers
 * through onTaskListLoaded, which rebuilds one item view per task. A tap goes through
 * handleTaskClick. That method sends a logged-out user to the onTask callback, navigates or starts
 * a room action for an unfinished task, or claims the reward for a finished one, and then reports
 * the click to analytics. After a claim, the tapped row is rebound through the passed-in function,
 * so the list is not reloaded.
 */
package cn.galvivo.modules.live_common.widget.view

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import analytics2.StatUtil

import cn.galvivo.modules.live_common.bean.LiveJalmeTroInfo
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.dialog.LiveTaskGetDialog
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ToastUtil
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.ThreadUtils2

import cn.galvivo.R

import app.jalmetro.JalmeTroPresenter
import app.jalmetro.JalmeTroView

class LiveJalmeTroDialog(context: Context, private val callbacks: MoreFunctionCallbacks) :
    BaseDialog(context, R.style.CustomDarkDialog), JalmeTroView {
    private var taskContainer: LinearLayout? = null
    private var closeButton: ImageView? = null
    private var taskPresenter: JalmeTroPresenter? = null
    /**
     * Stays 0 until onCreate fills it from the cached live params, and stays 0 when none are
     * cached.
     */
    private var roomId = 0
    override fun getTitle(): String {
        return "今日任务"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_live_anchor_more_dialog)
        initViews()
        initPresenter()
    }

    override fun show() {
        super.show()
        // Dialog.show runs onCreate on the first call, so the presenter exists by this point; the
        // list is requested again on every show, which refreshes task statuses.
        taskPresenter?.requestTaskList(roomId)
    }

    private fun initPresenter() {
        taskPresenter = JalmeTroPresenter(this)
        roomId = LiveUserInfoCache.getLiveParam()?.room_id ?: 0
    }

    private fun initViews() {
        closeButton = findViewById(R.id.iv_close)
        taskContainer = findViewById(R.id.ll_task)
        // The window is full width and content height, anchored to the bottom edge, and uses the
        // bottom-in window animation.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomFullIn)
        this.setCanceledOnTouchOutside(true)
        closeButton?.setOnClickListener {
            dismiss()
        }
        setCancelable(true)
    }

    override fun onTaskListLoaded(success: Boolean, list: List<LiveJalmeTroInfo>?) {
        // The load result can arrive after the host activity is gone, so the views are not touched
        // in that case.
        if (!ActivityUtils.isActivityAlive(context)) {
            return
        }
        // On failure or an empty list, the rows built earlier are left as they are.
        if (success && ValidationUtils.isCollectionNotEmpty(list)) {
            taskContainer?.removeAllViews()
            list?.forEach {
                val view = LiveJalmeTroItemView(context)
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(AppUtil.dp2px(16f), AppUtil.dp2px(4f), AppUtil.dp2px(16f), AppUtil.dp2px(4f))
                taskContainer?.addView(view, params)
                view.bindData(it)
                // The click rebinds this same row, so a claimed reward updates only that item.
                view.setOnClickListener { _ ->
                    handleTaskClick(it) { data ->
                        view.bindData(data)
                    }
                }
            }
        }
    }

    private fun handleTaskClick(it: LiveJalmeTroInfo, function: (LiveJalmeTroInfo) -> Unit) {
        // Logged-out users are handed to the host, and no analytics event is sent.
        if (!ServerHandler.isLoggedIn()) {
            callbacks.onTask?.invoke()
            return
        }
        when (it.status) {
            1 -> {  // 去做任务
                // 服务端优先返回
                val toUrl = it.task_route
                // A route supplied by the server takes precedence over the kind mapping, and this
                // path returns before the analytics report.
                if (toUrl != null) {
                    UnifyJumpHandler.INS.jump(context, toUrl, false)
                    dismiss()
                    return
                }
                // Each known kind dismisses the dialog first and runs its host callback 200 ms
                // later on the UI thread; an unknown kind only dismisses.
                when (it.kind) {
                    "share" -> {
                        dismiss()
                        // 关闭任务弹层后等待一会，让弹层关闭了再做分享动作
                        ThreadUtils2.runOnUiThreadDelayed({ callbacks.onMoreActivities?.invoke() }, 200)
                    }
                    "talk" -> {
                        dismiss()
                        ThreadUtils2.runOnUiThreadDelayed({ callbacks.onChat?.invoke() }, 200)
                    }
                    "send_gift" -> {
                        dismiss()
                        ThreadUtils2.runOnUiThreadDelayed({ callbacks.onClear?.invoke() }, 200)
                    }
                    "send_im" -> {
                        dismiss()
                        ThreadUtils2.runOnUiThreadDelayed({ callbacks.onShare?.invoke() }, 200)
                    }
                    "recharge" -> {
                        dismiss()
                        ThreadUtils2.runOnUiThreadDelayed({ callbacks.onMic?.invoke() }, 200)
                    }
                    "mic" -> {
                        dismiss()
                        ThreadUtils2.runOnUiThreadDelayed({ callbacks.onSwitchCamera?.invoke() }, 200)
                    }
                    else -> dismiss()
                }
            }
            2 -> {  // 领奖
                // For coin rewards, the claim request is sent only when the reward dialog is
                // dismissed; other units claim at once and show a toast.
                if (TextUtils.equals("coins", it.unit)) {
                    val giftDialog = LiveTaskGetDialog(context, it.reward_coins)
                    giftDialog.setOnDismissListener { _ ->
                        taskPresenter?.receiveReward(it, {
                            function.invoke(it)
                        })
                    }
                    giftDialog.show()
                } else {
                    taskPresenter?.receiveReward(it, {
                        ToastUtil.showShort("领取成功")
                        function.invoke(it)
                    })
                }
            }
            // Status 3 (already claimed) and unknown statuses do nothing here but still reach the
            // analytics report.
            3 -> {}
            else -> {}
        }
        // 任务点击数据上报
        val params = LinkedHashMap<String, String>()
        params["current_user_id"] = ServerHandler.getCurrentUserId().toString()
        params["room_id"] = LiveUserInfoCache.getLiveParam()?.room_id.toString()
        // Maps the task kind to a reporting code. For example, a send_gift task whose title
        // contains 福袋 reports 5, and any other send_gift task reports 4; unmapped kinds such as
        // share send an empty string.
        val mission = when (it.kind) {
            "follow" -> "2"
            "watch" -> "1"
            "talk" -> "3"
            "send_gift" -> {
                if (it.title?.contains("福袋") == true) "5" else "4"
            }
            "recharge" -> "6"
            else -> ""
        }
        params["mission"] = mission
        // Status 1 (go do the task) reports 2, status 2 (claim the reward) reports 1, and any
        // other status reports an empty string.
        val btnType = when (it.status) {
            1 -> "2"
            2 -> "1"
            else -> ""
        }
        params["btn_type"] = btnType
        StatUtil.onEvent(65006002, params)
    }
}
