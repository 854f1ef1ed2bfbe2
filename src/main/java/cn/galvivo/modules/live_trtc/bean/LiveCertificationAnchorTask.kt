/*
 * Describes the anchor task: total duration, earned diamonds, four reward levels kept as separate
 * fields rather than a list, and a list of conditions; the nested objects also print as JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveCertificationAnchorTask(
        // 总直播时长
        var duration: String? = null,
        // 收益金额
        var incomeDiamonds: Int? = null,
        var rewardLevel1: LiveCertificationAnchorRewardLevel? = null,
        var rewardLevel2: LiveCertificationAnchorRewardLevel? = null,
        var rewardLevel3: LiveCertificationAnchorRewardLevel? = null,
        var rewardLevel4: LiveCertificationAnchorRewardLevel? = null,
        var conditions: List<LiveCertificationAnchorCondition>? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
