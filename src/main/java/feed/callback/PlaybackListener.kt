/*
 * Listener with start and stop events plus a seek event carrying a Long.
 */
package feed.callback

interface PlaybackListener {
    fun onStart()

    fun onStop()

    fun onSeek(value: Long)
}
