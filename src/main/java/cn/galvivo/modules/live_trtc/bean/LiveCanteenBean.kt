package cn.galvivo.modules.live_trtc.bean

/**
 * 食堂列表数据，包括商品列表和云币数量
 */
class LiveCanteenBean(
    var current_coins: Int? = 0,
    var result: List<LiveCanteenGoodsBean> = emptyList(),
)
