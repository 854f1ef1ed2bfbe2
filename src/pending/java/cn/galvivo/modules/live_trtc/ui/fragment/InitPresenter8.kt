package cn.galvivo.modules.live_trtc.ui.fragment

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Forwards only the success flag of a text send to responseSendText.
 */
private class InitPresenter8(fragment: LiveTrtcOptionBusinessFragment) : FunctionReferenceImpl(1, fragment, LiveTrtcOptionBusinessFragment::class.java, "responseSendText", "responseSendText(Z)V", 0), Function1<Boolean, Unit> {
    override fun invoke(success: Boolean) {
        (receiver as LiveTrtcOptionBusinessFragment).responseSendText(success)
    }
}
