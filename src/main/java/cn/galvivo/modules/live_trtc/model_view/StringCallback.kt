/*
 * Single-method callback that receives one string result.
 */
package cn.galvivo.modules.live_trtc.model_view

/**
 * 数据回调
 */
fun interface StringCallback {
    fun onResult(result: String)
}
