/*
 * Wraps a payment request with its order id; both stay null until set.
 */
package cn.galvivo.modules.main.model.bean

data class UnionAppPayRes(
    var appPayRequest: UnionAppPayRequest? = null,
    var orderId: String? = null
)
