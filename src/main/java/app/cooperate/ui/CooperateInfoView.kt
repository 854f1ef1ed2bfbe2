/*
 * Declares the callbacks through which a presenter hands cooperation info and the member list to a
 * screen; the member-list callback has an empty default body, so implementers may skip it.
 */
package app.cooperate.ui

import android.content.Context

import cn.galvivo.modules.cooperate.bean.CooperateInfo
import cn.galvivo.modules.cooperate.bean.CooperateMemberListBean
import cn.galvivo.modules.cooperate.contract.CooperateInfoContract

import mvp.BaseView

/**
 * 合作信息视图
 */
interface CooperateInfoView : BaseView<CooperateInfoContract.Presenter> {

    fun responseCooperateInfo(success: Boolean, cooperate: CooperateInfo?)

    override fun getContext(): Context

    fun responseCooperateMemberInfo(success: Boolean, info: CooperateMemberListBean?) {}

}
