/*
 * Holds banners, tabs, a mutable list of video items, a page number and a theme recommendation.
 * The defaults are empty lists, page 0 and a new ThemeRecommend.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil
import java.io.Serializable

data class CreateBean(
    var banners: List<Banner> = emptyList(),
    var items: MutableList<CreateVideoItem> = ArrayList(),
    var page: Int = 0,
    var tabs: List<CreateTab> = emptyList(),
    var theme_recommend: ThemeRecommend = ThemeRecommend()
) : Serializable {

    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }

}
