/*
 * Mutable parameter holder whose fields all default to false or empty; toString renders the whole
 * object as JSON.
 */
package cn.galvivo.modules.live_trtc.presenter

import json.JsonUtil

data class ParamModel(
    var isSuper: Boolean = false,
    var isQn: Boolean = false,
    var kind: String = "",
    var obId: String = "",
    var userId: String = ""
) {
    override fun toString(): String {
        return "ParamModel=${JsonUtil.toJson(this)}"
    }
}
