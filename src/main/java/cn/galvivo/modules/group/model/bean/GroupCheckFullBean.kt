/*
 * Holds one full flag, false by default; toString delegates to JsonUtil.fromObjectToString.
 */
package cn.galvivo.modules.group.model.bean

import json.JsonUtil

data class GroupCheckFullBean(var full: Boolean = false) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
