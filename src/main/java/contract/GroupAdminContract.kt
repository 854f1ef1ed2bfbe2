package contract

import app.base.mvp.Destroyable
import cn.galvivo.modules.im.model.bean.GroupMemeberList

/** The admin list's presenter (GroupAdminListPresenter): loads the admins and takes the role back. */
interface GroupAdminContract : Destroyable {
    fun recallAdmin(groupId: String, member: GroupMemeberList.Member, kind: String)

    fun loadAdmins(groupId: String, kind: String, start: Int, length: Int, refresh: Boolean)
}
