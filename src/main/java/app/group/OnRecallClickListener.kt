/*
 * Functional interface, so a lambda can implement it; it receives one group member.
 */
package app.group

import cn.galvivo.modules.im.model.bean.GroupMemeberList

internal fun interface OnRecallClickListener {
    fun onMemberSelected(member: GroupMemeberList.Member)
}
