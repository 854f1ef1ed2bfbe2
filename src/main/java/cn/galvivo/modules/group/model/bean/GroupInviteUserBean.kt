/*
 * Pairs invite_state, default 1, with msg; toString delegates to JsonUtil.
 */
package cn.galvivo.modules.group.model.bean

import json.JsonUtil

data class GroupInviteUserBean(var invite_state: Int = 1, var msg: String = "") {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
