/*
 * Wraps a mutable list of MaterialSquareInfo.MaterialItem, empty by default, and builds its
 * toString with JsonUtil.
 */
package cn.galvivo.modules.main.model.bean

import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo
import json.JsonUtil

data class MaterialUserPageFeedBean(var items: MutableList<MaterialSquareInfo.MaterialItem> = arrayListOf()) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
