/*
 * Callback contract that receives an account string with an InviteCallback.
 */
package app.group

interface InviteListener {
    fun onResult(account: String, callback: InviteCallback)
}
