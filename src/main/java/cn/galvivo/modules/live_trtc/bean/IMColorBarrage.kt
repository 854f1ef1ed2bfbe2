/*
 * Colour-bar message bean grouping sender, text, colour set and hide data, with every field
 * defaulting to null.
 */
package cn.galvivo.modules.live_trtc.bean

import cn.galvivo.bean.BaseBean

// 彩条消息
data class IMColorBarrage(
        var u: LiveUserInfo? = null,
        var text: String? = null,
        var color: IMColorBarrageSummaryColor? = null,
        var hide: IMColorBarrageHideUserInfo? = null
) : BaseBean {
    /**
     * Nested values print through their own toString, and null ones print as null.
     */
    override fun toString(): String {
        return "IMColorBarrage(u=$u, text=$text, color=$color, hide=$hide)"
    }
}
