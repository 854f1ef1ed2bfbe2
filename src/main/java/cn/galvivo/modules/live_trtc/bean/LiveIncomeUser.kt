/*
 * Describes one user entry: icon URLs, name, rank, coins sent, gift details, follow state and id;
 * only show_talk is nullable.
 */
package cn.galvivo.modules.live_trtc.bean

data class LiveIncomeUser(
    var icon: String = "",
    var icon_url: String = "",
    var name: String = "",
    var rank: Int = 0,
    var send_coins: String = "",
    var wealth_level_icon_url: String = "",
    var gift_name: String = "",
    var gift_nums: Int = 0,
    var gift_icon: String = "",
    var follow_state: Int = 0,
    var noble_icon_url: String = "",
    var id: Int = 0,
    var show_talk: Boolean? = false,
)
