/*
 * Receives the pay way chosen before ordering, or an error message.
 */
package app.business

/**
 * 下单结果
 */
interface PayJudgeCallback {

    fun onSuccess(way: Int)

    fun onError(msg: String)
}
