/*
 * Listener for an Int state change plus separate start, pause and resume events.
 */
package feed.callback

interface PlayerStateListener {
    fun onStateChanged(state: Int)

    fun onStart()

    fun onPause()

    fun onResume()
}
