/*
 * Holds one draw record entry, where every field is non-null and defaults to zero or an empty
 * string.
 */
package cn.galvivo.modules.live_trtc.bean

data class LiveHatDrawRecordGoodBean(
    var anchor_id: Int = 0,
    var anchor_name: String = "",
    var gift_icon: String = "",
    var gift_id: Int = 0,
    var gift_name: String = "",
    var room_id: String = "",
    var time: String = "",
    var user_id: Int = 0
)
