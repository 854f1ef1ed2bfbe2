package contract

import app.base.mvp.BaseView
import app.group.InviteCallback
import cn.galvivo.bean.SearchMemberBean

/** GroupClassInviteActivity as its presenter sees it: the users found, and how an invitation went. */
interface MemberSearchView : BaseView {
    fun showSuccessView(data: SearchMemberBean?)

    fun showFailView(msg: String)

    fun showInviteSuccessView(listener: InviteCallback)

    fun showInviteFailMsg(msg: String)
}
