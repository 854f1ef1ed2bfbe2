/*
 * Holds income items plus send count and total coins, each with its own text field; all strings
 * default to empty.
 */
package cn.galvivo.modules.live_trtc.bean

data class LiveIncomeData(
    var income_item_list: List<IncomeItem> = emptyList(),
    var send_count: String = "",
    var send_count_text: String = "",
    var total_coins: String = "",
    var total_coins_text: String = ""
)
