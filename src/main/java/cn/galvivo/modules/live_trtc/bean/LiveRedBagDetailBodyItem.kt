/*
 * Data holder for one detail entry, where every field is a nullable string except user, which
 * holds an optional LiveUserInfo.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveRedBagDetailBodyItem(
    var gain : String? = null,
    var kind : String? = null,
    var kind_url : String? = null,
    var lucky_desc : String? = null,
    var time : String? = null,
    var user : LiveUserInfo? = null
){
    override fun toString(): String = JsonUtil.fromObjectToString(this)
}
