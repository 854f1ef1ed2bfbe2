/*
 * Holds gift wall settings in mutable properties that all have defaults, so an instance can be
 * built with no arguments. It nests a GiftWallWealthInfo and a list of GiftWallTagConfig entries,
 * and keeps its routes as untyped maps.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * 礼物墙数据
 */
class GiftWallConfig (var bean_count: String? = null,
                      var diamond_count: String? = null,
                      var luck_rate_url: String? = null,
                      var luck_count_str: String? = null,
                      var luck_count: Int = 0,
                      var draw_luck_total: Int = 0,
                      var mall_route: Map<*, *>? = null,
                      var wealth_info: GiftWallWealthInfo? = null,
                      var tag_config: MutableList<GiftWallTagConfig> = mutableListOf(),
                      var noble_url:String? = "",
                      var noble_route: Map<*, *>? = null,
                      var noble_switch: Boolean = false,
                      var experience_rate: Double = 0.0) {
    /**
     * Passes this instance to JsonUtil.fromObjectToString and returns that result.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
