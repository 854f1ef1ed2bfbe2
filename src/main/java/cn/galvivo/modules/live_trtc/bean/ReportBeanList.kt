/*
 * Carries two nullable ReportBean lists, report and operation, with toString delegating to
 * JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class ReportBeanList(
    var report_list: List<ReportBean>? = null,
    var operation_list: List<ReportBean>? = null,
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
