package cn.galvivo.modules.live_trtc.ui.fragment

import cn.galvivo.modules.live_trtc.bean.LiveLevelUpdateBean
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to showLiveLevelUpdateDialog; a null bean is passed on, so that method must
 * handle null.
 */
private class InitPresenter1(fragment: LiveTrtcOptionBusinessFragment) : FunctionReferenceImpl(1, fragment, LiveTrtcOptionBusinessFragment::class.java, "showLiveLevelUpdateDialog", "showLiveLevelUpdateDialog(Lcn/galvivo/modules/live_trtc/bean/LiveLevelUpdateBean;)V", 0), Function1<LiveLevelUpdateBean?, Unit> {
    override fun invoke(bean: LiveLevelUpdateBean?) {
        (receiver as LiveTrtcOptionBusinessFragment).showLiveLevelUpdateDialog(bean)
    }
}
