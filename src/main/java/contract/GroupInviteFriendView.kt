package contract

import cn.galvivo.modules.group.model.bean.GroupInviteFriendBean

/**
 * The group's invite-friends page as its presenter sees it: the candidates loaded, or why they were
 * not. No file holds this contract: written from its callers.
 */
interface GroupInviteFriendView {
    fun showSuccessView(data: List<GroupInviteFriendBean>)
    fun showFailureView(msg: String)
}
