/*
 * Declares the callbacks a cooperation-detail screen receives from its presenter: detail data, a
 * join result with optional toast text, and a message-read result that implementers may leave
 * unhandled.
 */
package app.cooperate.ui

import android.content.Context

import cn.galvivo.modules.cooperate.bean.CooperateDetailInfo
import cn.galvivo.modules.cooperate.contract.CooperateDetailContract

import mvp.BaseView

/**
 * 合作详情视图
 */
interface CooperateDetailView : BaseView<CooperateDetailContract.Presenter> {

    fun responseCooperateData(success: Boolean, info: CooperateDetailInfo?)

    override fun getContext(): Context

    fun responseJoinCooperate(success: Boolean, toastContent: String?)

    fun responseMessageRead(success: Boolean, toastContent: String?) {}

}
