package cn.galvivo.modules.live_trtc.bean

/**
 * 宝箱列表的商品bean
 */
class LiveBoxGoodsBean(
    var gift_id: Int? = 0,
    var gift_name: String? = null,
    var gift_icon: String? = null,
    var price: Int? = 0,
    var gift_count: Int? = 0,
)
