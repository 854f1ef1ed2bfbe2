/*
 * Carries the current game's status, code and type, plus a list of game items.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * list has no default, so every constructor call must supply it.
 */
data class LiveGamesInfo(
    var current_game_status: Int? = null,       //当前游戏的红包状态   1无红包 2 开启红包 3 红包结束
    var current_game_code: String? = null,      //当前开启的游戏编码
    var current_game_type:String? =null,        //当前的游戏名称
    var list: List<LiveGameItemInfo>?           //列表的内容
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
