/*
 * Describes a wealth-level update: banner text items, label text, and an SVGA URL shown for ts
 * seconds, with ts defaulting to 0.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

data class LiveIMWealthLevelUpdate(
        //文字部分的横幅位置
        var list: List<LiveSystemMsgBeanItem>? = null,
        //greenFangMsg标签部分的文字
        var text: String? = null,
        //svga的url
        var svga_url: String? = null,
        //svga时间持续几秒
        var ts: Long? = 0

) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
