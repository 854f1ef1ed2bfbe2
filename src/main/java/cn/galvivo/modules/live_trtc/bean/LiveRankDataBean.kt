/*
 * Holds nullable text, an H5 URL, a background icon and a description; toString returns JsonUtil's
 * JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveRankDataBean(
    var text: String? = null,
    var h5_url: String? = null,
    var bg_icon: String? = null,
    var desc: String? = null) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
