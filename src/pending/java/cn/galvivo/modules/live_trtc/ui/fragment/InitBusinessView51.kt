package cn.galvivo.modules.live_trtc.ui.fragment

import cn.galvivo.modules.live_trtc.bean.LiveHostOptionItem
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference that forwards a host option dialog item to the fragment's
 * onHostOptionDialogItemClick unchanged, with the fragment as receiver.
 */
private class InitBusinessView51(fragment: LiveTrtcOptionBusinessFragment) : FunctionReferenceImpl(1, fragment, LiveTrtcOptionBusinessFragment::class.java, "onHostOptionDialogItemClick", "onHostOptionDialogItemClick(Lcn/galvivo/modules/live_trtc/bean/LiveHostOptionItem;)V", 0), Function1<LiveHostOptionItem, Unit> {
    override fun invoke(item: LiveHostOptionItem) {
        (receiver as LiveTrtcOptionBusinessFragment).onHostOptionDialogItemClick(item)
    }
}
