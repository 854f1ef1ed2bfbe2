package cn.galvivo.modules.live_trtc.ui.fragment

import cn.galvivo.modules.live_trtc.bean.LiveParamBean
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Passes the stream bean, code and message, all of which may be null, to responseStreamInfo in
 * that order.
 */
private class InitPresenter7(fragment: LiveTrtcOptionBusinessFragment) : FunctionReferenceImpl(3, fragment, LiveTrtcOptionBusinessFragment::class.java, "responseStreamInfo", "responseStreamInfo(Lcn/galvivo/modules/live_trtc/bean/LiveParamBean;Ljava/lang/Integer;Ljava/lang/String;)V", 0), Function3<LiveParamBean?, Int?, String?, Unit> {
    override fun invoke(bean: LiveParamBean?, code: Int?, message: String?) {
        (receiver as LiveTrtcOptionBusinessFragment).responseStreamInfo(bean, code, message)
    }
}
