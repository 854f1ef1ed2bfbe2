/*
 * Builds and shows a bottom-anchored grid of live-room function buttons. On creation it reads the
 * current user and room id and requests the room's pendant list on an IO thread. When the response
 * arrives on the main thread, each pendant becomes a button, then the fixed buttons are appended
 * and every button is added to the container in list order. roomType and isTaskMode are read only
 * when that response arrives, so values set after onCreate but before the reply still take effect.
 * Each show records a stat event with the user and room ids.
 */
package cn.galvivo.modules.live_common.widget.view

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.modules.live_common.bean.LiveRoomPendantBean
import cn.galvivo.modules.live_common.bean.LiveRoomPendantInfo
import cn.galvivo.modules.live_common.widget.AutoLineView
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.main.ui.activity.HalfH5Activity
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.ValidationUtils

import api.ApiClient

import stats.StatTracker

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LiveRoomMoreFunctionDialog : BaseDialog {

    /**
     * Receives every button in one pass at the end of applyWindowLayout; before that it holds only
     * the switch-camera button, if role 2 added it.
     */
    private var itemContainer: AutoLineView? = null
    /**
     * Pendant buttons are appended on success before any fixed button, so pendants always come
     * first among list-added items.
     */
    private var itemViews: ArrayList<LiveRoomMoreFunctionItemView>? = null

    /**
     * Kept so updateMicButtonLabel can relabel it; stays null in task mode because createMicButton
     * is never called.
     */
    private var micButton: LiveRoomMoreFunctionItemView? = null
    /**
     * Built only when roomType is 1 and never put in itemViews; it reaches the container only
     * through updateMicButtonForRole.
     */
    private var switchCameraButton: LiveRoomMoreFunctionItemView? = null
    private var taskButton: LiveRoomMoreFunctionItemView? = null
    private var chatButton: LiveRoomMoreFunctionItemView? = null

    /**
     * Tracks whether switchCameraButton is in the container, so it is not added twice or removed
     * when absent.
     */
    var switchCameraAdded = false
    /**
     * Only the value 1 enables the video-only buttons; every other value gets the voice-room set.
     */
    var roomType = 0 // 0:语音房 1:视频房

    /**
     * When true, the task button replaces the mic button and role-based label and camera updates
     * are skipped.
     */
    var isTaskMode = false

    private var currentUserId = 0
    /**
     * Falls back to 0 when no live params are cached; it is then sent as-is to the pendant request
     * and the stat event.
     */
    private var roomId = 0

    protected constructor (context: Context) : super(context)

    /**
     * The container and list must exist before initUserAndRoom, because the request's callbacks
     * write into both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_room_more_function_dialog)

        itemContainer = findViewById(R.id.live_room_more_function_dialog_container)
        itemViews = ArrayList<LiveRoomMoreFunctionItemView>()

        initUserAndRoom()
    }

    override fun getTitle(): String {
        return "更多功能"
    }

    override fun show() {
        super.show()
        StatTracker.track(65004005, currentUserId, roomId)
    }

    private fun initUserAndRoom() {
        currentUserId = ServerHandler.getCurrentUserId().toInt()
        roomId = LiveUserInfoCache.liveParam?.room_id ?: 0
        loadPendants()
    }

    /**
     * A failed request adds no pendant buttons, but the fixed ones are still added.
     */
    private fun loadPendants() {
        ApiClient.getInstance().orCreateApiService
                .getLiveRoomPendant(this.roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<LiveRoomPendantBean>> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onSuccess(response: BaseResponse<LiveRoomPendantBean>) {
                        // Only state 200 with non-null data and a non-empty act_list yields
                        // pendant buttons; any other reply falls through to the fixed buttons.
                        if (response.state == 200) {
                            val data = response.data
                            if (data != null) {
                                val liveRoomPendantInfos = data.act_list
                                if (ValidationUtils.isCollectionNotEmpty(liveRoomPendantInfos)) {
                                    for (liveRoomPendantInfo in liveRoomPendantInfos) {
                                        itemViews?.add(createPendantButton(liveRoomPendantInfo))
                                    }
                                }
                            }
                        }
                        // Called on the success path whatever the state, and on error, so the
                        // fixed buttons are built exactly once per request.
                        applyWindowLayout()
                    }

                    override fun onError(e: Throwable) {
                        applyWindowLayout()
                    }
                })
    }

    /**
     * Missing text or icon URL become empty strings. A click dismisses first, then routes by
     * priority: local_route, else a non-empty h5_url in a half-screen page, else h5_route. For
     * example, a pendant with both local_route and h5_url opens only the local route; one with
     * none of the three just closes the dialog.
     */
    private fun createPendantButton(liveRoomPendantInfo: LiveRoomPendantInfo): LiveRoomMoreFunctionItemView {
        val liveRoomMoreFunctionItemView = LiveRoomMoreFunctionItemView(context)
        liveRoomMoreFunctionItemView.bindPendant(liveRoomPendantInfo.descText
                ?: "", liveRoomPendantInfo.icon_url ?: "") {
            dismiss()
            if (liveRoomPendantInfo.local_route != null) {
                UnifyJumpHandler.INS.jump(context, liveRoomPendantInfo.local_route, false)
            } else if (!TextUtils.isEmpty(liveRoomPendantInfo.h5_url)) {
                HalfH5Activity.showActivity(context, liveRoomPendantInfo.h5_url, false, true, false)
            } else if (liveRoomPendantInfo.h5_route != null) {
                UnifyJumpHandler.INS.jump(context, liveRoomPendantInfo.h5_route, false)
            }
        }
        return liveRoomMoreFunctionItemView
    }

    /**
     * Configures the window as full-width and bottom-gravity, and lets it be cancelled by back or
     * by an outside touch. It then appends the fixed buttons in this order: mic or task, chat,
     * clear (video only), share, more activities.
     */
    private fun applyWindowLayout() {
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.PopWindowStyle)
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        // 视频房才有翻转按钮
        if (roomType == 1) {
            // The button is only created here; whether it is shown depends on the role check
            // below.
            switchCameraButton = createSwitchCameraButton()
        }

        // 上麦/任务按钮
        if (isTaskMode) {
            itemViews?.add(createTaskButton())
        } else {
            itemViews?.add(createMicButton())
            // Runs while the container is still empty, so for role 2 the switch-camera button goes
            // to index 0 and the forEach below appends everything after it, leaving it first.
            updateMicButtonForRole()
        }

        // 聊天按钮
        val userInfoCache = LiveUserInfoCache
        if (userInfoCache.roomInfo?.show_talk == true) {
            itemViews?.add(createChatButton())
        }
        // The badge turns on only when the unread value is exactly 1; 0, 2 or a missing value all
        // hide it.
        if (userInfoCache.liveParam?.imUnreadNum == 1) {
            setChatUnreadVisible(true)
        } else {
            setChatUnreadVisible(false)
        }

        // 清屏按钮（仅视频房）
        if (roomType == 1) {
            itemViews?.add(createClearButton())
        }

        itemViews?.add(createShareButton())
        itemViews?.add(createMoreActivitiesButton())

        // 添加所有按钮
        itemViews!!.forEach { itemContainer?.addView(it) }
    }

    /**
     * Starts with the not-on-mic label and background; updateMicButtonLabel swaps both later.
     */
    private fun createMicButton(): LiveRoomMoreFunctionItemView {
        return LiveRoomMoreFunctionItemView(context).apply {
            micButton = this
            bindButton("上麦", R.drawable.bg_live_more_function_dialog_mic, false) {
                dismiss()
                nullResult
            }
        }
    }

    // 按角色切换上下麦文案，视频房中同时增减翻转按钮
    private fun updateMicButtonForRole() {
        // Roles 2 and 3 both get the leave-mic label, but only role 2 keeps the switch-camera
        // button in a video room; roles 3 and 4 remove it. A null or other role changes nothing.
        when (LiveUserInfoCache.liveParam?.roleType) {
            2 -> {
                updateMicButtonLabel(true)
                if (roomType == 1 && !switchCameraAdded) {
                    // Index 0 places the button ahead of every other item in the container.
                    itemContainer?.addView(switchCameraButton, 0)
                    switchCameraAdded = true
                }
            }
            3 -> {
                updateMicButtonLabel(true)
                if (roomType == 1 && switchCameraAdded) {
                    itemContainer?.removeView(switchCameraButton)
                    switchCameraAdded = false
                }
            }
            4 -> {
                updateMicButtonLabel(false)
                if (roomType == 1 && switchCameraAdded) {
                    itemContainer?.removeView(switchCameraButton)
                    switchCameraAdded = false
                }
            }
        }
    }

    /**
     * Stored so setChatUnreadVisible can reach this button's badge.
     */
    private fun createChatButton(): LiveRoomMoreFunctionItemView {
        return LiveRoomMoreFunctionItemView(context).apply {
            chatButton = this
            bindButton("私信", R.drawable.bg_live_more_function_dialog_chat, false) {
                dismiss()
                nullResult
            }
        }
    }

    /**
     * Like the other fixed buttons, it starts with no badge and dismisses the dialog when clicked.
     */
    private fun createClearButton(): LiveRoomMoreFunctionItemView {
        return LiveRoomMoreFunctionItemView(context).apply {
            bindButton("清屏", R.drawable.bg_live_more_function_dialog_clear, false) {
                dismiss()
                nullResult
            }
        }
    }

    /**
     * Also assigns switchCameraButton itself, so the field and the returned view are the same
     * object.
     */
    private fun createSwitchCameraButton(): LiveRoomMoreFunctionItemView {
        return LiveRoomMoreFunctionItemView(context).apply {
            switchCameraButton = this
            bindButton("翻转", R.drawable.bg_live_more_function_dialog_switch_camera, false) {
                dismiss()
                nullResult
            }
        }
    }

    private fun createShareButton(): LiveRoomMoreFunctionItemView {
        return LiveRoomMoreFunctionItemView(context).apply {
            bindButton("分享", R.drawable.bg_live_more_function_dialog_share, false) {
                dismiss()
                nullResult
            }
        }
    }

    private fun createMoreActivitiesButton(): LiveRoomMoreFunctionItemView {
        return LiveRoomMoreFunctionItemView(context).apply {
            bindButton("更多活动", R.drawable.bg_live_more_function_dialog_more_activities, false) {
                dismiss()
                nullResult
            }
        }
    }

    /**
     * Stored in taskButton; used instead of the mic button when isTaskMode is true.
     */
    private fun createTaskButton(): LiveRoomMoreFunctionItemView {
        return LiveRoomMoreFunctionItemView(context).apply {
            taskButton = this
            bindButton("直播任务", R.drawable.bg_live_more_function_dialog_task, false) {
                dismiss()
                nullResult
            }
        }
    }

    /**
     * The getter always returns null; no VoidResult is ever created here.
     */
    val nullResult: VoidResult?
        get() = null

    /**
     * Returns without effect when micButton is null, as in task mode; otherwise the label and
     * background change together.
     */
    private fun updateMicButtonLabel(isOnMic: Boolean) {
        val button = micButton ?: return
        val name = if (isOnMic) "下麦" else "上麦"
        val background = if (isOnMic) {
            R.drawable.bg_live_more_function_dialog_leave_mic
        } else {
            R.drawable.bg_live_more_function_dialog_mic
        }
        button.setNameAndBackground(name, background)
    }

    /**
     * The guard mirrors the condition under which the chat button is added; without that button,
     * chatButton is null anyway.
     */
    private fun setChatUnreadVisible(visible: Boolean) {
        if (LiveUserInfoCache.roomInfo?.show_talk != true) return
        chatButton?.setBadgeVisible(visible)
    }

    /**
     * A vertical, centred item with two binding modes: fixed buttons use a local background
     * drawable with no icon, while pendants load a remote icon and keep the layout's default
     * background.
     */
    class LiveRoomMoreFunctionItemView : LinearLayout {
        private var backgroundView: FrameLayout? = null
        private var badgeView: ImageView? = null
        private var iconView: ImageView? = null
        private var nameView: TextView? = null

        constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
            initView()
        }

        private fun initView() {
            // Inflates with attachToRoot set to true, so the item's children become direct
            // children of this view and findViewById can locate them.
            LayoutInflater.from(context).inflate(R.layout.live_room_more_function_dialog_item, this, true)
            backgroundView = findViewById(R.id.live_room_more_function_dialog_item_bg)
            badgeView = findViewById(R.id.live_room_more_function_dialog_item_badge)
            iconView = findViewById(R.id.iv_icon)
            nameView = findViewById(R.id.tv_item_name)
            gravity = Gravity.CENTER_HORIZONTAL
            orientation = VERTICAL
        }

        fun setNameAndBackground(name: String, background: Int) {
            backgroundView?.setBackgroundResource(background)
            nameView?.text = name
        }

        /**
         * Uses GONE rather than INVISIBLE, so a hidden badge takes no space.
         */
        fun setBadgeVisible(visible: Boolean) {
            badgeView?.visibility = if (visible) View.VISIBLE else View.GONE
        }

        /**
         * The click hides the badge before running the callback, so a badge clears once tapped.
         * The icon view is hidden because fixed buttons draw their image through the background.
         */
        fun bindButton(name: String, background: Int, badgeVisible: Boolean, callBack: () -> Unit) {
            setOnClickListener {
                badgeView?.visibility = View.GONE
                callBack()
            }
            iconView?.visibility = View.GONE
            badgeView?.visibility = if (badgeVisible) View.VISIBLE else View.GONE
            backgroundView?.setBackgroundResource(background)
            nameView?.text = name
        }

        /**
         * The badge always starts hidden and the icon is shown and loaded from iconUrl; the
         * background is left unchanged.
         */
        fun bindPendant(name: String, iconUrl: String, callBack: () -> Unit) {
            setOnClickListener {
                badgeView?.visibility = View.GONE
                callBack()
            }
            badgeView?.visibility = View.GONE
            iconView?.visibility = View.VISIBLE
            ImageLoader.loadImageSimple(context, iconUrl, iconView)
            nameView?.text = name
        }
    }
}
