/*
 * Holds one friend entry of a group-invite list as mutable fields; every property has a default
 * except tag, so constructor calls must pass it.
 */
package cn.galvivo.modules.group.model.bean

import json.JsonUtil

data class GroupInviteFriendBean(var gender: String = "",
                                 var icon: String = "",
                                 var id: Int = 0,
                                 var intimacy: String = "",
                                 var invite_state: Int = 0,
                                 var invited_already: Int = 0,
                                 var name: String = "",
                                 var seq: Int = 0,
                                 var summary: String = "",
                                 var vip: Int = 0,
                                 var tag: TagBean
) {
    /**
     * Replaces the generated data-class toString with the string from JsonUtil.fromObjectToString,
     * so logs show that form instead.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
