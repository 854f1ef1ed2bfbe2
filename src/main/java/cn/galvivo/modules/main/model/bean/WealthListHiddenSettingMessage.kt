/*
 * Mutable holder for nullable key, title and push strings, plus one shared string constant.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil

data class WealthListHiddenSettingMessage(
    var key : String? = null,
    var title : String? = null,
    var push : String? = null
){

companion object{
    const val livHide = "直播间隐身"
}
    /**
     * Replaces the data-class default with JsonUtil output.
     */
    override fun toString(): String {
        return "WealthListHiddenSettingMessage=${JsonUtil.toJson(this)}"
    }

}
