/*
 * Keeps a second, separate shared mutable list of strings that is empty at startup.
 */
package app.im.chat

object StringListStore {
    val items: MutableList<String> = mutableListOf()
}
