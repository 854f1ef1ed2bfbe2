/*
 * Holds a user's noble-membership profile: badge and icon URLs, levels, rebate status and balance,
 * renewal flag and validity text. Every property is mutable and has a default, so an instance can
 * be created with no arguments and filled in later.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class MyNobleInfo(
    var cert_icon_url: String = "",
    var gender: String = "",
    var grading_info: String = "",
    var grading_rate: Float = 0.0f,
    var icon: String = "",
    var icon_url: String = "",
    var id: Int = 0,
    var is_noble: Boolean = false,
    var name: String = "",
    var noble_icon: String = "",
    var noble_id: Int = 0,
    var noble_level: Int = 0,
    var pay_introduce: String = "",
    var rebate_info: String = "",
    var route: Map<*, *>? = null,
    var signature: String = "",
    var vip: Int = 0,
    var wealth_level_icon_url: String = "",
    var pendant_path: String = "",
    var pendant_url: String = "",
    var rebate_status: Int = 0,//入会返利状态
    var rebate_diamonds: Int = 0,//返利钻钻余额
    var noble_name: String = "",
    var is_repurchase: Boolean = false,//是否续费
    var noble_source: Int = 0,
    var remain_day_info: String = ""// 贵族有效期
) {
    /**
     * Replaces the generated data-class format, so logging or string concatenation prints the
     * whole object as JSON from JsonUtil.
     */
    override fun toString(): String {
        return JsonUtil.toJson(this)
    }
}
