package cn.galvivo.modules.live_trtc.ui.fragment

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to the fragment's share(), so invoking it calls share() on the fragment passed
 * in, never on a new one.
 */
private class InitJalmeTroDialog4(fragment: LiveTrtcOptionBusinessFragment) : FunctionReferenceImpl(0, fragment, LiveTrtcOptionBusinessFragment::class.java, "share", "share()V", 0), Function0<Unit> {
    override fun invoke() {
        (receiver as LiveTrtcOptionBusinessFragment).share()
    }
}
