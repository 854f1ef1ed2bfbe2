/*
 * Carries the string fields sent to place an order, each with a default, so an empty constructor
 * yields way "wx", cai_coin_deduct "1" and custom_amount "0".
 */
package cn.galvivo.modules.main.presenter

/**
 *  请求去支付的类
 */
data class PayPlaceOrderWxMiniRequest(
    var way: String = "wx",
    var goods_id: String = "",
    var place: String = "",
    var cai_coin_deduct: String = "1",
    var custom_amount: String? = "0"
) {
    /**
     * Wraps each value in single quotes; a null custom_amount prints as 'null'.
     */
    override fun toString(): String {
        return "PayPlaceOrderWxMiniRequest(way='$way', goods_id='$goods_id', place='$place', cai_coin_deduct='$cai_coin_deduct', custom_amount='$custom_amount')"
    }
}
