/*
 * Receives the group's members or a load failure, and an admin change's message and state.
 */
package contract

import app.base.mvp.BaseView
import cn.galvivo.modules.im.model.bean.GroupMemeberList

/** GroupAdminManagerActivity as its presenter sees it. */
interface GroupAdminView : BaseView {
    fun showGroupMemberView(body: GroupMemeberList)

    fun showGroupMemberFailView()

    fun showAdminSetView(msg: String, state: Int)
}
