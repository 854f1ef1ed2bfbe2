package contract

import app.base.mvp.BaseView
import cn.galvivo.modules.group.model.bean.GroupCatResponse

/** GroupHobbyActivity as its presenter (GroupCatPresenter) sees it. */
interface HobbyView : BaseView {
    fun showHobbyData(groupCatBean: GroupCatResponse)
}
