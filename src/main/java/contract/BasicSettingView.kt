/*
 * Lets the presenter report settings results back to the page: the basic settings or why they
 * failed, how saving the apply status and auto-clear settings went, and the member-exit options.
 */
package contract

import app.base.mvp.BaseView
import cn.galvivo.modules.group.model.bean.GroupBasicSettingBean
import cn.galvivo.modules.group.model.bean.GroupMemberExitSettingBean

/** GroupBasicSettingActivity as its presenter (GroupSettingPresenter) sees it. */
interface BasicSettingView : BaseView {
    fun showBasicFailView(msg: String)

    fun showBasicView(data: GroupBasicSettingBean)

    fun showGroupApplyStatusSetView(msg: String, code: Int)

    fun showMemberClearSettingFailView(msg: String)

    fun showMemberClearSettingSuccessView(msg: String, des: String, code: Int)

    fun showSuccessView(data: List<GroupMemberExitSettingBean.ConfigBean>, des: String?)
}
