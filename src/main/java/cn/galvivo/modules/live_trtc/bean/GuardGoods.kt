/*
 * Data class whose fields are nullable strings, except isSelected, a nullable Boolean defaulting
 * to false.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * 守护商品
 */
data class GuardGoods(
    var days: String? = null,
    var expire: String? = null,
    var good_id: String? = null,
    var isfirst: String? = null,
    var profit: String? = null,
    var profit_ori: String? = null,
    var isSelected: Boolean? = false
){
    /**
     * equals and hashCode still compare all seven fields, isSelected included.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
