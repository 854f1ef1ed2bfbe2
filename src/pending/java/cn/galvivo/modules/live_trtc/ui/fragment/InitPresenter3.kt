package cn.galvivo.modules.live_trtc.ui.fragment

import cn.galvivo.modules.live_common.bean.LiveRoomPendantInfo
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Passes the success flag and the pendant list, which may be null, straight to
 * responseUpdateLivePendant on the fragment.
 */
private class InitPresenter3(fragment: LiveTrtcOptionBusinessFragment) : FunctionReferenceImpl(2, fragment, LiveTrtcOptionBusinessFragment::class.java, "responseUpdateLivePendant", "responseUpdateLivePendant(ZLjava/util/List;)V", 0), Function2<Boolean, MutableList<LiveRoomPendantInfo>?, Unit> {
    override fun invoke(success: Boolean, list: MutableList<LiveRoomPendantInfo>?) {
        (receiver as LiveTrtcOptionBusinessFragment).responseUpdateLivePendant(success, list)
    }
}
