/*
 * Describes one video template item with flat id, name, scale and flag fields, each defaulted so
 * the item can be built with no arguments.
 */
package cn.galvivo.modules.main.model.bean

import json.JsonUtil
import java.io.Serializable

/**
 * Implements Serializable; every property is an Int, String or Boolean, so Java serialization
 * covers all of them.
 */
data class CreateVideoItem(
        var demo_type: Int = 0,
        var id: Int = 0,
        var is_recommend: Int = 0,
        var logo_url: String = "",
        var scale_x: Int = 0,
        var scale_y: Int = 0,
        var name: String = "",
        var race: String = "",
        var recommend_tag: String = "",
        var template_id: Int = 0,
        var template_name: String = "",
        var is_vip: Boolean = false,
        var type: Int = 0,
        var video_id: Int = 0,
        var page: Int = 0,
        var author_id: Int = 0,
        var collect_id: Int = 0,
        var template_status: Int = 0,
        var is_selected: Boolean = false,
        var theme_id: Int = 0,
        var class_id: Int = 0,
        var classify_name: String = "",
        var theme_name: String = "",
        var tag_url: String = "",
        var place: String = ""


) : Serializable {
    /**
     * Replaces the generated toString with JsonUtil output; equals and hashCode stay generated
     * over all 25 properties.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
