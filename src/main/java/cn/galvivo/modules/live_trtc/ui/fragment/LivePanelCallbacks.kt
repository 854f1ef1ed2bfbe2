package cn.galvivo.modules.live_trtc.ui.fragment

import android.view.MotionEvent

/**
 * Mirrors LiveRoomCallbacks, except that onSwitch is replaced by onIndex, which carries an Int.
 * Each slot is a nullable var that defaults to null, so every invocation needs a safe call.
 */
@Suppress("KotlinConstantConditions")
class LivePanelCallbacks(
    var onTouch: ((MotionEvent) -> Unit)? = null,
    var onText: ((str: String) -> Unit)? = null,
    var onInfo: ((identityId: Int, platform: String, identityName: String) -> Unit)? = null,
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

    var onFlag: ((flag: Boolean) -> Unit)? = null
)
