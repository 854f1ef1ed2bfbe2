/*
 * Tab with id and rank, both defaulting to 0, whose text form is JSON.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil

/** 用户--title_tabs--system_tabs 无需id、rank*/
data class Tab(
    var id: Int = 0,
    var name: String = "",
    /** user 无此字段 rank*/
    var rank: Int = 0
) {
    /**
     * Replaces the data-class toString with JsonUtil's JSON output.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
   }
}
