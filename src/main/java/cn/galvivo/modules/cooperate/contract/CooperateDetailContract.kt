/*
 * Defines an abstract presenter, bound to a CooperateDetailView, that must load a detail, join,
 * and mark a message read, each keyed by an integer id.
 */
package cn.galvivo.modules.cooperate.contract

import cn.galvivo.modules.live_common.base.mvp.BasePresenter
import app.cooperate.ui.CooperateDetailView

interface CooperateDetailContract {

    abstract class Presenter(view: CooperateDetailView)
        : BasePresenter<CooperateDetailView>(view) {

        abstract fun loadDetail(id: Int)

        abstract fun joinCooperate(id: Int)

        abstract fun markMessageRead(id: Int)
    }
}
