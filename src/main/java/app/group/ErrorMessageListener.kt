package app.group

/** Where an adapter reports a message for the user (GroupAdminManagerAdapter's pick limit). */
interface ErrorMessageListener {
    fun showMessage(errorMsg: String)
}
