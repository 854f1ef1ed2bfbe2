package contract

import cn.galvivo.modules.group.model.bean.GroupDetailBean

/** What GroupDetailPresenter2 tells the group detail page (GroupDetailActivity): the group's card, or why it failed. */
interface GroupDetailView {
    fun showSuccessView(detail: GroupDetailBean)

    fun showErrorView(message: String)
}
