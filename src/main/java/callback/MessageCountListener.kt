/*
 * Listener told of a new message count, carried as a Long.
 */
package callback

interface MessageCountListener {
    fun refreshMessageCount(count: Long)
}
