package cn.galvivo.modules.live_trtc.ui.fragment

import cn.galvivo.modules.live_trtc.bean.LiveFirstRechargeBean
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Forwards the success flag and the first recharge bean, which may be null, to
 * responseFirstRecharge on the fragment.
 */
private class InitPresenter6(fragment: LiveTrtcOptionBusinessFragment) : FunctionReferenceImpl(2, fragment, LiveTrtcOptionBusinessFragment::class.java, "responseFirstRecharge", "responseFirstRecharge(ZLcn/galvivo/modules/live_trtc/bean/LiveFirstRechargeBean;)V", 0), Function2<Boolean, LiveFirstRechargeBean?, Unit> {
    override fun invoke(success: Boolean, bean: LiveFirstRechargeBean?) {
        (receiver as LiveTrtcOptionBusinessFragment).responseFirstRecharge(success, bean)
    }
}
