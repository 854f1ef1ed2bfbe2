package cn.galvivo.modules.live_trtc.ui.fragment

import cn.galvivo.modules.live_trtc.bean.LiveUserTaskBean
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Forwards the success flag and the user task bean to responseUserTask; the bean is declared
 * non-null.
 */
private class InitPresenter5(fragment: LiveTrtcOptionBusinessFragment) : FunctionReferenceImpl(2, fragment, LiveTrtcOptionBusinessFragment::class.java, "responseUserTask", "responseUserTask(ZLcn/galvivo/modules/live_trtc/bean/LiveUserTaskBean;)V", 0), Function2<Boolean, LiveUserTaskBean, Unit> {
    override fun invoke(success: Boolean, bean: LiveUserTaskBean) {
        (receiver as LiveTrtcOptionBusinessFragment).responseUserTask(success, bean)
    }
}
