/*
 * Gift message payload with general, sender-side and receiver-side titles, contents and routes;
 * toString renders it as JSON.
 */
package cn.galvivo.modules.im.model.bean

import json.JsonUtil

data class IMSendGiftMsg (
    var title: String? = null,
    var content: String? = null,
    var gift_id: Int? = null,
    var icon_url: String? = null,
    var svga_url: String? = null,
    var text_color: String? = null,
    var bg_color: String? = null,
    var route: Map<*, *>? = null,
    var title_send: String? = null,
    var content_send: String? = null,
    var title_receive: String? = null,
    var content_receive: String? = null,
    var route_send: Map<*, *>? = null,
    var route_receive: Map<*, *>? = null
){
    /**
     * Delegates to JsonUtil and asserts non-null, so a null result from it throws
     * NullPointerException.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)!!
    }
}
