package cn.galvivo.modules.live_trtc.bean

/**
 * 礼物墙Tag数据(gift_tag)：对应礼物列表
 */
class GiftWallTagConfig (var id: Int? = null,
                         var name: String? = null,
                         var gift_tag: String? = null)
