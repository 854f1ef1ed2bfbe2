/*
 * Holds the hide_name, hide_icon and hide_location strings carried in a colour-bar message's hide
 * field, all null by default.
 */
package cn.galvivo.modules.live_trtc.bean

import cn.galvivo.bean.BaseBean

data class IMColorBarrageHideUserInfo(
        var hide_name: String? = null,
        var hide_icon: String? = null,
        var hide_location: String? = null // 隐藏的自定义位置信息
) : BaseBean {
    /**
     * Snake-case property names appear as written in the output.
     */
    override fun toString(): String {
        return "IMColorBarrageHideUserInfo(hide_name=$hide_name, hide_icon=$hide_icon, hide_location=$hide_location)"
    }
}
