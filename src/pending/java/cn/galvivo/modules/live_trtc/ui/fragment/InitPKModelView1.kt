package cn.galvivo.modules.live_trtc.ui.fragment

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to showUserInfoDialog; a null user id is passed through as is.
 */
private class InitPKModelView1(fragment: LiveTrtcOptionBusinessFragment) : FunctionReferenceImpl(1, fragment, LiveTrtcOptionBusinessFragment::class.java, "showUserInfoDialog", "showUserInfoDialog(Ljava/lang/String;)V", 0), Function1<String?, Unit> {
    override fun invoke(userId: String?) {
        (receiver as LiveTrtcOptionBusinessFragment).showUserInfoDialog(userId)
    }
}
