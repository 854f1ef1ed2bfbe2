/*
 * Callback with one argument-free method, onDone, called when work finishes.
 */
package callback

/**
 * 无参数回调接口
 */
interface VoidCallback {
    fun onDone()
}
