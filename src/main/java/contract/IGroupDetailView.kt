package contract

import cn.galvivo.modules.group.model.bean.GroupDetailBean

/** What GroupDetailPresenter tells the general group page (GeneralGroupDetailActivity): the group's card and a withdrawal's result. */
interface IGroupDetailView {
    fun showSuccessView(data: GroupDetailBean)

    fun showResultMsg(msg: String, isSuccess: Boolean)
}
