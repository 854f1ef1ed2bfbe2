/*
 * Carries PK counts, win figures and lists of LivePkWinListModel for today and the week, all
 * nullable and null by default.
 */
package cn.galvivo.modules.live_trtc.bean

import json.JsonUtil

/**
 * 主播PK的输赢记录数据
 */
data class LivePkRecords(
        var pk_counts: Int? = null,
        var pk_win_counts: Int? = null,
        var pk_win_rate: String? = null,
        var pk_maxWin: Int? = null,
        var today_list: MutableList<LivePkWinListModel>? = null,
        var week_list: MutableList<LivePkWinListModel>? = null
        ) {
        /**
         * Prints the record as JSON through JsonUtil instead of the default data-class string.
         */
        override fun toString(): String {
                return JsonUtil.fromObjectToString(this)
        }
}
