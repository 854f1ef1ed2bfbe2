/*
 * Groups two nullable ReportBean lists, report_list and operation_list, both defaulting to null.
 */
package cn.galvivo.modules.report.model.bean

import cn.galvivo.bean.BaseBean

data class ReportBeanList(
        @JvmField var report_list: List<ReportBean>? = null,
        @JvmField var operation_list: List<ReportBean>? = null
) : BaseBean
