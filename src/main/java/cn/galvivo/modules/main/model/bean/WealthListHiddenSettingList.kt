/*
 * Holds a nullable list of hidden-setting messages; toString prints it as JSON through JsonUtil.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil

data class WealthListHiddenSettingList(
    var message : List<WealthListHiddenSettingMessage>? = null
){
    override fun toString(): String {
        return "WealthListHiddenSettingList=${JsonUtil.toJson(this)}"
    }
}
