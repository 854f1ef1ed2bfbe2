/*
 * Callback receiving one GroupMemeberList.Member together with a
 * HireToggleClickListener.StaffChangeCallback passed alongside it.
 */
package callback

import app.social.HireToggleClickListener
import cn.galvivo.modules.im.model.bean.GroupMemeberList

/**
 * 群成员相关回调
 */
interface GroupMemberCallback {
    fun onMemberSelected(member: GroupMemeberList.Member, callback: HireToggleClickListener.StaffChangeCallback)
}
