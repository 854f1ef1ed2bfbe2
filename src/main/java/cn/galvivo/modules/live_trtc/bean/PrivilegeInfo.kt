/*
 * Holds two privilege counts that default to zero and a PrivilegeItem list that starts as an empty
 * java.util.ArrayList.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil
import java.util.ArrayList

data class PrivilegeInfo(
    var my_privilege_count: Int = 0,
    var privilege_items: List<PrivilegeItem> = ArrayList(),
    var total_privilege: Int = 0
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this);
    }
}
