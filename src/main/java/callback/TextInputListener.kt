/*
 * Listener receiving one non-null String each time onTextInput is called.
 */
package callback

interface TextInputListener {
    fun onTextInput(text: String)
}
