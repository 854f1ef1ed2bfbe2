/*
 * Holds one live-history entry for anchor certification; every field is nullable, and the amounts
 * and durations are strings while finish is an integer.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveCertificationAnchorLiveHistory(
        // 直播时长
        var duration: String? = null,
        // 打赏获得蜜豆
        var rewardCoins: String? = null,
        // 可获取收益
        var incomeDiamonds: String? = null,
        // 累计天数
        var days: String? = null,
        // 累计时长
        var liveDuration: String? = null,
        // 是否完成任务
        var finish: Int? = null
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
