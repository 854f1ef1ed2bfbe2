/*
 * Holds a command message's action code, parameter and receiver id, each nullable and null by
 * default, and renders itself as JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * CMD Message
 */
data class LiveCmdBean(var userAction: Int? = null, var actionParam: String? = null, var receiveId: String? = null) {
    override fun toString(): String= JsonUtil.fromObjectToString(this)
}
