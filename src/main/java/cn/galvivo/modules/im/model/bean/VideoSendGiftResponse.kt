/*
 * Carries the balances, wealth-level icons and progress that come back after a gift is sent. Every
 * field has a default, so an empty instance can be built.
 */
package cn.galvivo.modules.im.model.bean

import json.JsonUtil

data class VideoSendGiftResponse(
    var diamond_count: String? = null,
    var food_coupon_count: String? = null,
    var bean_count: String? = null,
    var error_msg: String? = null,
    var wealth_level_icon: String? = null,
    var wealth_level_icon_url: String? = null,
    var wealth_progress: Float = 0f,
    var wealth_upgrade_text: String? = null
) {
    /**
     * Renders the whole object as JSON through JsonUtil, not in the data class's default format.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
