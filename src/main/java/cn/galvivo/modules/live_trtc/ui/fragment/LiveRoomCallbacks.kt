package cn.galvivo.modules.live_trtc.ui.fragment

import android.view.MotionEvent

/**
 * Every slot is a nullable var defaulting to null, so a caller sets only the callbacks it needs
 * and the owner must null-check each one before invoking it. The slots can also be swapped after
 * construction.
 */
@Suppress("KotlinConstantConditions")
class LiveRoomCallbacks(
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
    var onSwitch: (() -> Unit)? = null,
    var onMute: ((mute: Boolean) -> Unit)? = null,
    var onEnd: (() -> Unit)? = null,
    var onCancel: (() -> Unit)? = null,
    var onResult: ((cancel: Boolean, content: String) -> Unit)? = null,

    var onFlag: ((flag: Boolean) -> Unit)? = null
)
