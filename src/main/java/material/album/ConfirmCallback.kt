/*
 * Receives the user's choice from a confirmation step, either cancel or confirm.
 */
package material.album

interface ConfirmCallback {
    fun onCancel()

    fun onConfirm()
}
