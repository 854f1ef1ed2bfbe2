/*
 * Pairs a material id, defaulting to 0, with chosen report reasons, defaulting to null.
 */
package cn.galvivo.modules.main.model.bean

data class SubmitReportInfo(
    var material_id: Long = 0L,
    var reason_ids: List<ReportReasonBean.ReasonBean>? = null
)
