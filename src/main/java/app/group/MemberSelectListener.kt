/*
 * Callback that receives a list of group members, a current index and a total.
 */
package app.group

import cn.galvivo.modules.im.model.bean.GroupMemeberList

interface MemberSelectListener {
    fun onMembersRange(members: List<GroupMemeberList.Member>, currentIndex: Int, total: Int)
}
