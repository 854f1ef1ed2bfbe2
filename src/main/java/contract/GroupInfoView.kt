package contract

import app.base.mvp.BaseView
import cn.galvivo.modules.group.model.bean.GroupInfoBean

/** GroupInfoEditActivity as its presenter (GroupInfoPresenter) sees it. */
interface GroupInfoView : BaseView {
    fun showSuccessView(data: GroupInfoBean)

    fun showFailMsg(msg: String)
}
