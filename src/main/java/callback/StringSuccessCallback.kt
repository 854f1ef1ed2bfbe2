/*
 * Single-method callback delivering one non-null String to the implementer.
 */
package callback

/**
 * 简单的字符串回调（通常用于成功）
 */
interface StringSuccessCallback {
    fun onSuccess(data: String)
}
