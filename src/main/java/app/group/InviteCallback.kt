package app.group

/** Told when an invitation (InviteListener.onResult) has gone through. */
interface InviteCallback {
    fun onSuccess()
}
