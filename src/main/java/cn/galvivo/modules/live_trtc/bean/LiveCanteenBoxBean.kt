package cn.galvivo.modules.live_trtc.bean

/**
 * 宝箱列表数据中，包括云币数量和商品列表
 */
class LiveCanteenBoxBean(
    var current_coins: Int? = 0,
    var result: List<LiveBoxGoodsBean> = emptyList(),
)
