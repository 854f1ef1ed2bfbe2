/*
 * Searches by text, paging with string seq and length, and invites a user with a callback.
 */
package contract

import app.base.mvp.Destroyable
import app.group.InviteCallback

/** The member search/invite screen's presenter (GroupMemberPresenter). */
interface MemberSearchPresenter : Destroyable {
    fun searchMembers(kind: String, text: String, seq: String, length: String, groupId: String)

    fun inviteMember(groupId: String, userId: String, listener: InviteCallback)
}
