/*
 * Pairs coin amount text with a label; both default to empty.
 */
package cn.galvivo.modules.live_trtc.bean

data class IncomeItem(
        var coins :String="",
        var text:String=""
)
