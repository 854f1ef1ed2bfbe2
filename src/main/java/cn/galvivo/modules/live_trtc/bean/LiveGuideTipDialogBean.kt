/*
 * Holds the content of a guide tip dialog as properties that are all nullable, so any field left
 * unset stays null, except auto_join, which defaults to 0. Calling toString turns the whole object
 * into a JSON string with JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveGuideTipDialogBean(
    var gift_type: Int? = null,
    var place: String? = null,
    var receiveid: String? = null,

    /**
     * 气泡内容，多行文本
     */
    var text: String? = null,

    /**
     * 引导语，多行文本
     */
    var text_ps: String? = null,

    /**
     * 按钮内容
     */
    var text_button: String? = null,

    /**
     * 礼物分类
     */
    var kind: String? = null,

    /**
     * 用户头像
     */
    var user_icon: String? = null,

    /**
     * 用户头像上面的挂件
     */
    var user_pandent: String? = null,

    /**
     * 该弹窗有效的剩余秒数
     */
    var expire: Int? = null,

    /**
     * 礼物图片
     */
    var gift_icon_url: String? = null,
    var text_toast: String? = null,
    var route: Map<*, *>? = null,
    var gift_id: Int? = null,

    var auto_join: Int = 0
) {
    /**
     * Replaces the default data class text with JSON, so a logged or printed bean shows the same
     * fields as the JSON form of the object.
     */
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
