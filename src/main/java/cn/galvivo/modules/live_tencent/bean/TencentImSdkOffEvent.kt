/*
 * Holds a nullable offType code; toString renders it through JsonUtil instead.
 */
package cn.galvivo.modules.live_tencent.bean

import json.JsonUtil

// IM SDK断联
data class TencentImSdkOffEvent(
    var offType: Int? = null
) {

    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
