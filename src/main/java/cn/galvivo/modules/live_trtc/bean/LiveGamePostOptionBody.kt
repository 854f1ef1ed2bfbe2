package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * All fields default to null; op_value only means something together with op_type, a gift ID for 4
 * or a red packet status for 3.
 */
data class LiveGamePostOptionBody(
    var anchor_id: String? = null,          //主播ID 直播间模式房主
    var room_id: Int? = null,             //房间id
    var cloud_game_code: String? = null,   //当前云游游戏code
    var op_type: String? = null,           //操作类型 1关闭， 3开启红包， 4 送特定的礼物
    var op_value: String? = null,         //op_type 为4 送的礼物ID，为3的 红包状态：1无红包 2 开启红包 3 红包结束

) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
