package contract

import cn.galvivo.modules.group.model.bean.GroupInviteFriendBean

/**
 * The group's invite-friends page as its presenter sees it: the candidates loaded, or why they were
 * not.
 */
interface GroupInviteFriendView {
    fun showSuccessView(data: List<GroupInviteFriendBean>)
    fun showFailureView(msg: String)
}
