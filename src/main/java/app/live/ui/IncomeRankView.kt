/*
 * Receives income ranking list and detail data; errorCode is null in every call from
 * IncomeRankPresenter.
 */
package app.live.ui

import cn.galvivo.modules.live_trtc.bean.LiveIncomeBean

interface IncomeRankView {

    fun showIncomeRankList(succuess: Boolean, bean: LiveIncomeBean, errorCode: String?)

    fun showIncomeRankDetail(success: Boolean, bean: LiveIncomeBean, errorCode: String?)
}
