/*
 * Pairs a nullable total and description; toString delegates to JsonUtil instead of the data-class
 * format.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveItemRedBagMoney(var total: String? = null, var desc: String? = null) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
