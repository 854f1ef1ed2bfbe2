/*
 * Holds weekly-star counters, defaulting to zero and false; toString is written by hand, listing
 * the three fields in declaration order.
 */
package cn.galvivo.modules.live_trtc.bean

data class LiveParamWeekStar(
    var send_piao_count: Int = 0,
    var send_piao_total: Int = 0,
    var weekly_total_start: Boolean = false
) {

    override fun toString(): String {
        return "LiveParamWeekStar(send_piao_count=$send_piao_count, send_piao_total=$send_piao_total, weekly_total_start=$weekly_total_start)"
    }
}
