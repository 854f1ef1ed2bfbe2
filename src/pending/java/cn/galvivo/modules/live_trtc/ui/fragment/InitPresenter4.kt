package cn.galvivo.modules.live_trtc.ui.fragment

import cn.galvivo.modules.live_trtc.bean.RoomInfoBean
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Forwards the success flag and the room info bean to responseRoomInfo; the bean is declared
 * non-null.
 */
private class InitPresenter4(fragment: LiveTrtcOptionBusinessFragment) : FunctionReferenceImpl(2, fragment, LiveTrtcOptionBusinessFragment::class.java, "responseRoomInfo", "responseRoomInfo(ZLcn/galvivo/modules/live_trtc/bean/RoomInfoBean;)V", 0), Function2<Boolean, RoomInfoBean, Unit> {
    override fun invoke(success: Boolean, bean: RoomInfoBean) {
        (receiver as LiveTrtcOptionBusinessFragment).responseRoomInfo(success, bean)
    }
}
