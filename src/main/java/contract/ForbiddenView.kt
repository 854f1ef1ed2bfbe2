package contract

import app.base.mvp.BaseView
import cn.galvivo.modules.group.model.bean.ManagerForbiddenBean

/** ManagerSpeakActivity (the group's 发言管理) as its presenter (SpeakerPresenter) sees it. */
interface ForbiddenView : BaseView {
    fun showForbiddenData(data: ManagerForbiddenBean?)
    fun showForbiddenResult(msg: String?)
    fun showForbiddenSuccess(isShare: Boolean)
}
