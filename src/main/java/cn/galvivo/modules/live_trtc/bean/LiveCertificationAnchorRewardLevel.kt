/*
 * Pairs a nullable diamond count with a reward string for one anchor task level.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveCertificationAnchorRewardLevel(
        var diamond: Int? = null,
        var reward: String? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
