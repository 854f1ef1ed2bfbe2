/*
 * Holds a nullable backpack gift list; toString delegates to JsonUtil.fromObjectToString.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveHostBackPagBean(var backpack: List<GiftInfos.GiftItem>? = null) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
