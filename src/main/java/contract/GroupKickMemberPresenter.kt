package contract

import app.base.mvp.Destroyable

/** The group kick screen's presenter (GroupKickPresenter): loads the members a page at a time. */
interface GroupKickMemberPresenter : Destroyable {
    fun loadGroupMembers(groupId: String, kind: String, start: Int, length: Int, isRefresh: Boolean)
}
