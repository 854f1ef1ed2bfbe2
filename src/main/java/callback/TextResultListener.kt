/*
 * Listener receiving a single text result, which may be null.
 */
package callback

interface TextResultListener {
    fun onTextResult(text: String?)
}
