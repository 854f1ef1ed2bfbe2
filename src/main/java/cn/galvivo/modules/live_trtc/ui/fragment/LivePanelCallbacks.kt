package cn.galvivo.modules.live_trtc.ui.fragment

import android.view.MotionEvent
import cn.galvivo.modules.live_trtc.bean.LiveRankDataBean

/**
 * Mirrors LiveRoomCallbacks, except that onSwitch is replaced by onIndex, which carries an Int.
 * Each slot is a nullable var that defaults to null, so every invocation needs a safe call.
 */
@Suppress("KotlinConstantConditions")
class LivePanelCallbacks(
    var onTouch: ((MotionEvent) -> Unit)? = null,
    var onText: ((str: String) -> Unit)? = null,
    var onInfo: ((identityId: Int, platform: String?, identityName: String?) -> Unit)? = null,
    var onAction: (() -> Unit)? = null,
    var onToggle: ((show: Boolean) -> Unit)? = null,
    var onRetry: (() -> Unit)? = null,
    var onDismiss: (() -> Unit)? = null,
    var onStart: (() -> Unit)? = null,
    var onStop: (() -> Unit)? = null,
    var onRefresh: (() -> Unit)? = null,
    var onPosition: ((drawScale: Float, immersedDrawScale: Float, drawLeftGap: Float, drawTopGap: Float) -> Unit)? = null,
    var onCommand: ((cmd: String, command: Int) -> Unit)? = null,

    var onPause: (() -> Unit)? = null,
    var onResume: (() -> Unit)? = null,
    var onIndex: ((index: Int) -> Unit)? = null,
    var onMute: ((mute: Boolean) -> Unit)? = null,
    var onEnd: (() -> Unit)? = null,
    var onCancel: (() -> Unit)? = null,
    var onResult: ((cancel: Boolean, content: String) -> Unit)? = null,

    var onFlag: ((flag: Boolean) -> Unit)? = null,

    // The room's entry values and page actions that LiveTrtcOptionFragment hands from its params on to
    // the blank page and the room page.
    var currentUserId: String? = null,
    var roomId: Int? = null,
    var hostId: String? = null,
    var isHost: Boolean? = null,
    var showFirstRecharge: Boolean? = null,
    var firstRechargeIconUrl: String? = null,
    var activityPendantType: Int? = null,
    var nobleIcon: String? = null,
    var contributionCount: Int? = null,
    var bannerUrl: String? = null,
    var linkStatus: Int? = null,
    var linkActive: Boolean? = null,
    var rankLevel: Int? = null,
    var pendantList: List<Any>? = null,
    var userTaskList: List<Any>? = null,
    var redPacketList: List<Any>? = null,
    var contributionRank: MutableList<LiveRankDataBean>? = null,
    var onGuideClick: (() -> Unit)? = null,
    // The room page's own actions that the root's panel has no slot for (the more-function items'
    // clear screen, mirror and echo, the fans panel's title, the gift wall's third action, the first
    // entry and the mic view's first action).
    var onClearScreen: (() -> Unit)? = null,
    var onMirrorChange: (() -> Unit)? = null,
    var onEchoChange: ((open: Boolean) -> Unit)? = null,
    var onTextChanged: ((newTitle: String) -> Unit)? = null,
    var thirdAction: (() -> Unit)? = null,
    var onFirstEnter: (() -> Unit)? = null,
    var firstAction: (() -> Unit)? = null
)
