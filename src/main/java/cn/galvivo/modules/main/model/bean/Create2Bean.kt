/*
 * Groups banners, blockages, items and tabs in one Serializable value. Each list defaults to its
 * own empty ArrayList, so no list starts null.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil
import java.io.Serializable

data class Create2Bean(
    var banners: MutableList<Banner> = ArrayList(),
    var blockages: MutableList<Blockage> = ArrayList(),
    var items: MutableList<CreateItem> = ArrayList(),
    var tabs: MutableList<CreateTab> = ArrayList()
) : Serializable {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
