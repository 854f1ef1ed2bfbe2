/*
 * Keeps one shared, mutable in-memory list of strings that is empty at startup.
 */
package app.im.chat

object StringListCache {
    val items = mutableListOf<String>()
}
