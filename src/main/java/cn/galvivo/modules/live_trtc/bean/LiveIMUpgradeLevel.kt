/*
 * Carries the user name, user icon, prompt text and avatar background for a level-upgrade message,
 * all nullable Strings defaulting to null and printed as JSON.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveIMUpgradeLevel(
        /**
         * 用户名
         */
        var user_name:String? = null,
        /**
         * 用户图标
         */
        var user_icon:String? = null,
        /**
         * 提示语
         */
        var text:String? = null,
        /**
         * 头像背景
         */
        var bg_icon:String? = null


) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
