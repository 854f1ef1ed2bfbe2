package cn.galvivo.modules.report.model.bean

import cn.galvivo.bean.BaseBean

/**
 * Both fields default to null, so an absent value stays null.
 */
data class ReportBean(
        var reason: String? = null,
        var text: String? = null
) : BaseBean
