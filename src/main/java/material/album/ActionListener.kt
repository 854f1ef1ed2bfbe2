/*
 * Start and finish notifications around an action, as passed to AlbumTaskView's onRemoved and
 * onSaved.
 */
package material.album

interface ActionListener {
    fun onStart()

    fun onFinish()
}
