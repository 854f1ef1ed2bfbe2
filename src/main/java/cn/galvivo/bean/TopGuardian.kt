/*
 * Holds a guardian icon string and a LiveUserInfo; toString delegates to JsonUtils.toJson2, not
 * the data-class default.
 */
package cn.galvivo.bean

import cn.galvivo.modules.live_trtc.bean.LiveUserInfo
import app.util2.JsonUtils

data class TopGuardian(
    var user_guardian_icon: String? = null,
    var user_info: LiveUserInfo? = null,
) {

    override fun toString(): String = JsonUtils.toJson2(this)
}
