/*
 * Data holder with an Int kind, a title image and a mutable, nullable list of LiveIM2110PkGameBtn
 * entries.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveIM2110PkGame(var kind: Int? = null, var title_img: String? = null, var btn_list: MutableList<LiveIM2110PkGameBtn>? = null) {

    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
