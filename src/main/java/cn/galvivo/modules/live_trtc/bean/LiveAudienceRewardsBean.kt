/*
 * Holds one reward or vote detail. Its text fields default to empty strings, while the rewards
 * list stays null until assigned.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * 观众奖励、投票详情
 */
data class LiveAudienceRewardsBean(
    /**
     * 图片url
     */
    var img: String? = "",
    /**
     * 标题
     */
    var title: String? = "",
    /**
     * 奖励文本
     */
    var info: String? = "",
    /**
     * 奖励项列表
     */
    var rewards: MutableList<LiveRewardsBean>? = null
) {
    /**
     * The string form comes from JsonUtil serialization of all fields.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
