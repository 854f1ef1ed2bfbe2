package contract

import app.base.mvp.Destroyable
import cn.galvivo.modules.group.model.bean.GroupAdminSetBean

/** The admin picking screen's presenter (GroupAdminPresenter): loads the members and sets the picked ones as admins. */
interface GroupAdminSetContract : Destroyable {
    fun setAdmin(groupId: String, bean: GroupAdminSetBean)

    fun loadMembers(groupId: String, kind: String, start: Int, length: Int, refresh: Boolean)
}
