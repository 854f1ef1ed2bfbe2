/*
 * Bundles a beauty-config reply of config entries, the current live_beauty, a mirror_type and an
 * effect config, all nullable.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveBeautyConfigResponse(
    var list: List<LiveBeautyConfigBean>? = null,
    var live_beauty: LiveBeautyConfigBean? = null,
    var mirror_type: Int? = null,
    var byted_effect_config: ByteEffectConfig? = null
) {
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
