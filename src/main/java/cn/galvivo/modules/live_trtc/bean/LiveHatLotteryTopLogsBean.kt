/*
 * Carries the draw log lines, the gold cost text and a rules page URL.
 */
package cn.galvivo.modules.live_trtc.bean

data class LiveHatLotteryTopLogsBean(
        /**
         * 抽奖记录信息
         */
        var result: List<String> = arrayListOf(),
        //消耗
        var gold_cost: String = "",
        var rule_h5_url: String = ""
)
