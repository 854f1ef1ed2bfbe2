/*
 * Passes a changed title along to a listener; the title may be null.
 */
package material.album

interface TitleCallback {
    fun onTitleChanged(title: String?)
}
