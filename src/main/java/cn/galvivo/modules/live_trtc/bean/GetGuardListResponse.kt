/*
 * Groups a guard list reply: goods, guardians, privileges, the caller's own info and the anchor's
 * info. Most fields default to null, but tip and error_msg default to an empty string.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class GetGuardListResponse(
    var goods_list: List<GuardGoods>? = null,
    var guardian_list: List<Guardian>? = null,
    var guardian_num: Int? = null,
    var is_anchor: Int? = null,
    var is_login: Int? = null,
    var my_info: GetGuardListResponseMyInfo? = null,
    var privilege: List<Privilege>? = null,
    var tip: String? = "",
    var anchor_info: LiveUserInfo? = null,
    var error_msg: String? = ""
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
