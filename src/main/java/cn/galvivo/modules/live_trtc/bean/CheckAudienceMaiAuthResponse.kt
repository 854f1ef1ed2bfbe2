/*
 * Result of an authentication check: an integer authtication_code plus two untyped route maps,
 * each nullable.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 *
 * 鉴权的返回
 *
 */
data class CheckAudienceMaiAuthResponse (
    var authtication_code: Int = 0,
    var telephone_route: Map<*,*>? = null,
    var id_card_route: Map<*,*>? = null) {

    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
