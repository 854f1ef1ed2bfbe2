/*
 * Wraps one required photo_path string, and toString goes through JsonUtil.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil

data class MaterialUserPhoto(
        var photo_path: String
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
