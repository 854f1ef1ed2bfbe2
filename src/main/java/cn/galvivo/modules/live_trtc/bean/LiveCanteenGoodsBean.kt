package cn.galvivo.modules.live_trtc.bean

/**
 * Plain class, so instances compare by reference; label and exchange_cycle default to 0 but may
 * still be set to null.
 */
class LiveCanteenGoodsBean(
    var good_id: Int = 0,//   商品ID
    var gift_name: String? = null,// 商品名子
    var gift_icon: String? = null,// 商品图标
    var label: Int? = 0,   //商标 0无 1新 2热
    var label_icon: String? = null,
    var gift_type: String? = null,// 商品类型 handheld等
    var exchange_price: String? = null,// 兑换价格
    var exchange_cycle: Int? = 0,// 兑换周期 （0-一次性，N-次每日）
    var exchange_cycle_desc: String? = null// 兑换周期描述
)
