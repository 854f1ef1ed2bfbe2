/*
 * Wraps an optional ReportBean with divider and mark flags, both false by default; toString
 * renders the item as JSON.
 */
package cn.galvivo.modules.live_trtc.presenter

import cn.galvivo.modules.live_trtc.bean.ReportBean
import json.JsonUtil

data class ReprotItem(var obj: ReportBean? = null, var showDivider: Boolean = false, var mark: Boolean = false) {
    override fun toString(): String {
        return "ReprotItem=${JsonUtil.toJson(this)}"
    }
}
