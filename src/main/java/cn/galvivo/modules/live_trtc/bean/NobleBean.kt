/*
 * Plain data holder whose every constructor parameter has a default, so it can be built with no
 * arguments.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class NobleBean(
        var background_icon: String = "",
        var start_color: String = "",
        var end_color: String = "",
        var icon: String = "",
        var name:String = "",
        var noble_id:Int = 0,
        var pay_info: PayInfo = PayInfo(),
        var privilege_info: PrivilegeInfo = PrivilegeInfo(),
        // vip 进入房间聊天区背景色
        var bottom_color: String = "",
        // 体验卡信息
        var trial_card_list: List<String> = emptyList(),
) {
        /**
         * Replaces the generated data-class toString with the string JsonUtil.fromObjectToString
         * builds from this object.
         */
        override fun toString(): String {
                return JsonUtil.fromObjectToString(this)
        }

}
