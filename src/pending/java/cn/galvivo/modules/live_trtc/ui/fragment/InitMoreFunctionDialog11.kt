package cn.galvivo.modules.live_trtc.ui.fragment

import cn.galvivo.modules.live_trtc.bean.LiveHostOptionItem
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference that passes an audience option dialog item straight to
 * onAudienceOptionDialogItemClick on the fragment.
 */
private class InitMoreFunctionDialog11(fragment: LiveTrtcOptionBusinessFragment) : FunctionReferenceImpl(1, fragment, LiveTrtcOptionBusinessFragment::class.java, "onAudienceOptionDialogItemClick", "onAudienceOptionDialogItemClick(Lcn/galvivo/modules/live_trtc/bean/LiveHostOptionItem;)V", 0), Function1<LiveHostOptionItem, Unit> {
    override fun invoke(item: LiveHostOptionItem) {
        (receiver as LiveTrtcOptionBusinessFragment).onAudienceOptionDialogItemClick(item)
    }
}
