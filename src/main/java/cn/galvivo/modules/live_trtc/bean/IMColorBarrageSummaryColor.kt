/*
 * Colour strings for a colour-bar message: sender name, text and two backgrounds, each nullable
 * and unset by default.
 */
package cn.galvivo.modules.live_trtc.bean

import cn.galvivo.bean.BaseBean

data class IMColorBarrageSummaryColor(
        var name: String? = null, // 发彩条用户名字颜色
        var text: String? = null, // 彩条消息文字颜色
        var back1: String? = null, // 彩条消息背景色1
        var back2: String? = null // 彩条消息背景色2
) : BaseBean {
    /**
     * Prints all four colour fields in declaration order.
     */
    override fun toString(): String {
        return "IMColorBarrageSummaryColor(name=$name, text=$text, back1=$back1, back2=$back2)"
    }
}
