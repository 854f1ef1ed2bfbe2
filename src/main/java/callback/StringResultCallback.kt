/*
 * Callback with two outcomes: onFail without data, or onSuccess with a nullable String.
 */
package callback

/**
 * 带字符串结果的回调接口
 */
interface StringResultCallback {
    fun onFail()
    fun onSuccess(data: String?)
}
