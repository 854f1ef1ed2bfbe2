/*
 * Holds one host's profile as a mutable data class whose fields default to null or 0, with
 * follower entries nested as LivePkHostUserFollow items.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LivePkHostUser(
        var id: String? = null,
        var name: String? = null,
        var icon: String? = null,
        var icon_url: String? = null,
        var vip: Int? = 0,
        var pendant_path: String? = null,
        var user_name_color: String? = null,
        var tag: Int = 0,
        var tags: List<String>? = null,
        var score: String? = null,
        var role: Int? = null,
        var location: String? = null,
        var age_zone: Int? = null,
        var crown: Int? = null,
        var gender : String? = null,
        var signature : String? = null,
        var followers: List<LivePkHostUserFollow>? = null
) {
        /**
         * Replaces the generated data-class string with whatever JsonUtil.fromObjectToString
         * returns for this object.
         */
        override fun toString(): String {
                return JsonUtil.fromObjectToString(this)
        }
}
