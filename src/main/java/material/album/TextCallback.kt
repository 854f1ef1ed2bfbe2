/*
 * Passes changed text along to a listener; the text may be null.
 */
package material.album

interface TextCallback {
    fun onTextChanged(text: String?)
}
