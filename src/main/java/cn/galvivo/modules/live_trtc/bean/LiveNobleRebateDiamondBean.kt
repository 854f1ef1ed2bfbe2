/*
 * Wraps only the user's noble info, which carries the diamond rebate details.
 */
package cn.galvivo.modules.live_trtc.bean

data class LiveNobleRebateDiamondBean(
    //贵族的返钻石信息
    var my_noble_info: MyNobleInfo = MyNobleInfo(),
)
