package contract

/**
 * What the group's invite-friends page asks of its presenter (GroupInviteFriendsPresenter): a page of
 * one list of candidates (type 0 the user's friends, 1 the recommended, 2 the friends of the group's
 * members; page the last item's seq, 0 for the first), an invitation, and a search of the friends by
 * name. No file holds this contract: written from its callers.
 */
interface GroupInviteFriendPresenter {
    fun loadFriends(groupId: String, type: Int, page: Int)
    fun inviteFriend(groupId: String, friendId: String)
    fun searchFriends(groupId: String, keyword: String)
}
