/*
 * Delivers a result as an integer type together with an optional message.
 */
package material.album

interface MessageCallback {
    fun onResult(type: Int, message: String?)
}
