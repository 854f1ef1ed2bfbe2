/*
 * Pairs a nullable live_beauty config with a nullable mirror_type, printed through JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveBeautyConfigSetRequest(
    var live_beauty: LiveBeautyConfigBean? = null,
    var mirror_type: Int? = null
) {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
