/*
 * Describes a button with a route map, start and end colours, a name, and text colour and size; it
 * is Serializable and prints itself as JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil
import java.io.Serializable

data class LiveImageBtnBean(
        var route: Map<*, *>? = null,
        var start_color: String? = "",
        var end_color: String? = "",
        var name: String? = "",
        var text_color: String? = "",
        var text_size: Int = 0
) : Serializable {

    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
