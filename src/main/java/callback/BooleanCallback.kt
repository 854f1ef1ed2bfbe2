/*
 * Single-method callback delivering one boolean result to its implementer.
 */
package callback

/**
 * 简单的布尔值回调（常用于成功/失败）
 */
interface BooleanCallback {
    fun onSuccess(success: Boolean)
}
