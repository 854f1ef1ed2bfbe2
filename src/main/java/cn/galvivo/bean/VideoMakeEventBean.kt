/*
 * Holds one video-making event as mutable properties: every field is a nullable String defaulting
 * to empty, except template_vip, which defaults to -1. Equality and hashing use all fourteen
 * fields.
 */
package cn.galvivo.bean

import json.JsonUtil

data class VideoMakeEventBean(
        var author_id: String? = "",//作者ID
        var place: String? = "",//操作区域
        var topic_id: String? = "",//Feed流中专题的id
        var demo_id: String? = "",//案例的id
        var theme_demo_id: String? = "",//专题归属案例id
        var feed_demo_id: String? = "",
        var template_id: String? = "",//模板id
        var template_name: String? = "",//模板名字
        var template_vip: Int = -1,
        var video_type: String? = "",//模板类型
        var demo_video_id: String? = "",
        var video_id: String? = "",
        var classify_name: String? = "",
        var theme_name: String? = ""
) {
        /**
         * Overrides the generated data-class toString, so printing or string concatenation yields
         * JsonUtil.fromObjectToString output.
         */
        override fun toString(): String {
                return JsonUtil.fromObjectToString(this)
        }
}
