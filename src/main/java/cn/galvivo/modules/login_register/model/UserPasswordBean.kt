/*
 * Holds a token, tip text and success flag, and prints itself as JSON through JsonUtil.
 */
package cn.galvivo.modules.login_register.model

import json.JsonUtil

data class UserPasswordBean(
    var token: String = "",
    var tip: String = "",
    var success: Boolean = false
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }

}
