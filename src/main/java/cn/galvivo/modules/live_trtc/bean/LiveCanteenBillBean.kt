package cn.galvivo.modules.live_trtc.bean

/**
 * 食堂的获取账目的bean
 */
class LiveCanteenBillBean(
    var result: List<LiveCanteenBillInfo> = emptyList(),
)
