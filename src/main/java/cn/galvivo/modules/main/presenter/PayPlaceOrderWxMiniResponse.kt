/*
 * Holds an order reply: a nullable string map, an order id and an error message, both defaulting
 * empty.
 */
package cn.galvivo.modules.main.presenter

data class PayPlaceOrderWxMiniResponse(
    var appPayRequest: Map<String, String>? = null,
    var orderId: String = "",
    var error_msg: String = ""
) {
    override fun toString(): String {
        return "PayPlaceOrderWxMiniResponse(appPayRequest='$appPayRequest', orderId='$orderId', error_msg='$error_msg')"
    }
}
