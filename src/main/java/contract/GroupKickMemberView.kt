package contract

import app.base.mvp.BaseView
import cn.galvivo.modules.im.model.bean.GroupMemeberList

/** GroupKickMemberActivity as its presenter sees it. */
interface GroupKickMemberView : BaseView {
    fun showGroupKickMemberFailView()

    fun showGroupKickMembersSucView(data: List<GroupMemeberList.Member>)
}
