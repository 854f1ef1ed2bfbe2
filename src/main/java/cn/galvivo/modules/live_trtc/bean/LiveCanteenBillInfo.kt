package cn.galvivo.modules.live_trtc.bean

/**
 * 食堂数据的账单商品作用
 */
class LiveCanteenBillInfo(
    var pay_type: Int? = 0,//1 支出 2 获取
    var change_coins: String? = null, //云币数量
    var gift_name: String? = null,    //商品名称
    var gift_icon: String? = null,   //商品icon
    var gift_count: Int? = 0,        //商品数量
    var created_at: String? = null,  //时间
)
