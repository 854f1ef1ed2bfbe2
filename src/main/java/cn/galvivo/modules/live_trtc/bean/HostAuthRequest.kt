/*
 * Mutable holder of optional image URLs and text fields, all null until set, and rendered as JSON
 * text when printed.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class HostAuthRequest(
        /**
         * 证件正面照
         */
        var id_front_url :String?=null,
        /**
         * 证件反面照
         */
        var id_behind_url:String?=null,
        /**
         * 半身照
         */
        var half_body_url:String?=null,
        var backgroud_image_url:String?=null,
        /**
         * 地区
         */
        var place:String?=null,
        var storage:String?=null
){
    /**
     * Replaces the data-class default toString with JsonUtil's output.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
