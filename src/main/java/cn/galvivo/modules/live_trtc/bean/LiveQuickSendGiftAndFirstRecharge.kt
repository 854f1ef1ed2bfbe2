/*
 * Holds a kind code with an optional gift item and route map; every property is mutable and
 * nullable.
 */
package cn.galvivo.modules.live_trtc.bean

import cn.galvivo.bean.BaseBean

data class LiveQuickSendGiftAndFirstRecharge(
    var kind: Int? = 0,
    var gift: GiftInfos.GiftItem? = null,
    var route: Map<*, *>? = null
) : BaseBean
