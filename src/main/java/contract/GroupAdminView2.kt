package contract

import app.base.mvp.BaseView
import cn.galvivo.modules.im.model.bean.GroupMemeberList

/** GroupAdminRecallActivity as its presenter (GroupAdminListPresenter) sees it. */
interface GroupAdminView2 : BaseView {
    fun showGroupAdminFailView()

    fun showGroupAdminSuccessView(member: GroupMemeberList)

    fun showRecallAdminView(msg: String)
}
