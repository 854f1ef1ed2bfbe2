package cn.galvivo.modules.live_trtc.ui.fragment

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Calls onMaiStateChange on the bound fragment each time it is invoked, with no arguments.
 */
private class InitMaiView11(fragment: LiveTrtcOptionBusinessFragment) : FunctionReferenceImpl(0, fragment, LiveTrtcOptionBusinessFragment::class.java, "onMaiStateChange", "onMaiStateChange()V", 0), Function0<Unit> {
    override fun invoke() {
        (receiver as LiveTrtcOptionBusinessFragment).onMaiStateChange()
    }
}
