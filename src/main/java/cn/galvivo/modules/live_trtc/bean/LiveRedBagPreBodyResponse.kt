/*
 * Response holder with a help_url string and three nullable, mutable lists: plain strings,
 * LiveItemRedBagMoney entries and LiveItemRedBagCount entries.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveRedBagPreBodyResponse (
    var help_url:String? = null,
    var desc_list: MutableList<String>? = null,
    var total_list: MutableList<LiveItemRedBagMoney>? = null,
    var num_list: MutableList<LiveItemRedBagCount>? = null
){
    override fun toString(): String  = JsonUtil.fromObjectToString(this)
}
