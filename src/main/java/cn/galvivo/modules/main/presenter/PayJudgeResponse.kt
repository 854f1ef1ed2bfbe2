/*
 * Carries one integer field, way, which defaults to 1 when absent.
 */
package cn.galvivo.modules.main.presenter

data class PayJudgeResponse(
    var way: Int = 1
)
