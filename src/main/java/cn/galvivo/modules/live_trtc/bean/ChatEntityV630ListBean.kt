/*
 * One segment of a chat message, typed by kind and optionally tagged by option; the companion
 * constants list the recognised string values of both.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class ChatEntityV630ListBean (
    var kind: String? = null,
    var content: String? = null,
    var style: Int = 0,
    var color: String? = null,
    var img_url: String? = null,
    var route: Any? = null,
    var img_w: Int = 0,
    var img_h: Int = 0,
    var underline: Int = 0,
    var option: String? = null,
    var audio_url: String? = null,
    var white_list : MutableList<Int>? = null) {

    /**
     * Serializes through JsonUtil rather than the data-class default.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }

    companion object {
        /**
         * ChatEntityV630 compares kind against KIND_AUDIO to detect audio messages.
         */
        const val KIND_TEXT = "text"
        const val KIND_IMAGE = "img"
        const val KIND_IMG_TEXT = "img_text"
        const val KIND_AUDIO = "audio"

        const val OPTION_SHARE = "share" //分享
        const val OPTION_FOLLOW = "follow" //关注
        const val OPTION_ROUTE = "route" //跳转
        const val OPTION_PROFILE = "profile" //用户详情
    }
}
