/*
 * Holds one gift's fields, each non-null and defaulting to zero or empty.
 */
package cn.galvivo.modules.live_trtc.bean

data class LiveHatGiftBean(
    var gift_frame: String = "",
    var gift_icon: String = "",
    var gift_id: Int = 0,
    var gift_name: String = ""
)
