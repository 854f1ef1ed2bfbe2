/*
 * Holds a list of CreateVideoItem, empty by default, and renders itself as JSON from toString.
 */
package cn.galvivo.modules.main.mvp.contract

import cn.galvivo.modules.main.model.bean.CreateVideoItem
import json.JsonUtil

data class MyFavoriteCreateBean(var collections: MutableList<CreateVideoItem> = mutableListOf()) {

    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
