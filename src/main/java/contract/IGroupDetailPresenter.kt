package contract

import app.base.mvp.Destroyable
import cn.galvivo.modules.group.model.bean.WithdrawInfo

/** The general group page's presenter (GroupDetailPresenter): loads the group's card, withdraws the group's gift income. */
interface IGroupDetailPresenter : Destroyable {
    fun loadGroupDetail(groupId: String)

    fun withdraw(withDraw: WithdrawInfo)
}
