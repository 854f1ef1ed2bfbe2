/*
 * Describes one privilege with text and icon fields defaulting to empty strings, an id defaulting
 * to 0, and have_status false until set.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class PrivilegeItem(
    var condition_desc: String = "",   //"条件文字",
    var icon: String = "",//"icon地址",
    var name: String = "",//"特权名称",
    var privilege_desc: String = "",//"特权描述",
    var privilege_id: Int = 0,
    var privilege_img_desc: String = "",
    var privilege_type: String = "", //"特权类型",
    var have_status: Boolean = false,//	自己是否拥有该特权 	bool 		是
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this);
    }
}
