/*
 * Data holder pairing a nullable description string with a nullable, mutable list of
 * LiveRedBagDetailBodyItem entries.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveRedBagDetailBody(
    var gain_desc_live: String? = null,
    var ug_list: MutableList<LiveRedBagDetailBodyItem>? = null
){
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
