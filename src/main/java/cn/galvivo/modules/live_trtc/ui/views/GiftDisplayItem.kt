/*
 * A mutable, subclassable record of one gift animation entry: its gift, combo flag, message and
 * whether it is showing.
 */
package cn.galvivo.modules.live_trtc.ui.views

import cn.galvivo.modules.live_trtc.bean.GiftInfos

/**
 * @description 礼物动画显示item
 *
 */
open class GiftDisplayItem {
    var gift: GiftInfos.GiftItem? = null
    var isCombo = false
    var message: String? = null
    var isShowing: Boolean = false
}
