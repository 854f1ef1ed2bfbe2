/*
 * One report entry: a nullable reason and a nullable text.
 */
package cn.galvivo.modules.report.model.bean

import cn.galvivo.bean.BaseBean

data class ReportBean(
        @JvmField var reason: String? = null,
        @JvmField var text: String? = null
) : BaseBean
