/*
 * Single nullable text field for a free-gift tip message.
 */
package cn.galvivo.modules.live_trtc.bean

import cn.galvivo.bean.BaseBean

data class LiveFreeGiftTipMsg(
        var text: String? = null
) : BaseBean {
    /**
     * A null text prints as null.
     */
    override fun toString(): String {
        return "LiveFreeGiftTipMsg(text=$text)"
    }
}
