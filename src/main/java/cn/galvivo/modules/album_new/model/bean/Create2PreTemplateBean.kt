/*
 * Pairs an integer index with a list of template beans, and its toString returns JSON built by
 * JsonUtil.
 */
package cn.galvivo.modules.album_new.model.bean

import json.JsonUtil

data class Create2PreTemplateBean(
    var current_index: Int = 0,
    var demo_list: List<CreatePreTemplateBean> = emptyList(),
){
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }

}
