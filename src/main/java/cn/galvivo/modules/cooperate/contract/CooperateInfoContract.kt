/*
 * Defines an abstract presenter, bound to a CooperateInfoView, whose two loads both take a
 * cooperate id, a status and page and pageSize paging arguments.
 */
package cn.galvivo.modules.cooperate.contract

import cn.galvivo.modules.live_common.base.mvp.BasePresenter
import app.cooperate.ui.CooperateInfoView

interface CooperateInfoContract {

    abstract class Presenter(view: CooperateInfoView)
        : BasePresenter<CooperateInfoView>(view) {

        abstract fun loadInfo(cooperateId: Int, status: Int, page: Int, pageSize: Int)

        abstract fun loadMemberList(cooperateId:Int, status:Int, page: Int, pageSize: Int)
    }
}
