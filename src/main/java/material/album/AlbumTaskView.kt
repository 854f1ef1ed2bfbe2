/*
 * Reports per-position status and runs upload, remove and save steps, signalling completion
 * through TaskCallback or ActionListener.
 */
package material.album

interface AlbumTaskView {
    fun onStatusChanged(position: Int, status: Int, msg: String)

    fun uploadMaterial(position: Int, callback: TaskCallback, taskType: Int)

    fun onRemoved(position: Int, actionListener: ActionListener)

    fun onSaved(position: Int, actionListener: ActionListener)
}
