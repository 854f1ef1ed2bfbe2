/*
 * Lists report reasons; each ReasonBean starts unselected, with optional text.
 */
package cn.galvivo.modules.main.model.bean

/**
 * 举报原因
 */
data class ReportReasonBean(var reasons:List<ReasonBean> ){
    data class ReasonBean(var id: Int, var text:String? = null, var select:Boolean=false)
}
