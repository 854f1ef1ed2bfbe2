/*
 * Callbacks the HatLotteryPresenter uses for draw results, the open status and the top logs.
 */
package app.live.ui

import cn.galvivo.modules.live_trtc.bean.LiveHatLotteryDrawResultBean
import cn.galvivo.modules.live_trtc.bean.LiveHatLotteryTopLogsBean

interface HatLotteryView {
    //抽奖帽抽奖结果
    fun showDrawResult(result: Boolean, bean: LiveHatLotteryDrawResultBean?, msg: String?)
    /**
     * True when the open request returned 200, false when it returned 405.
     */
    fun showLotteryStatus(result: Boolean)
    //抽奖帽记录排行榜
    fun showTopLogs(result: Boolean, bean: LiveHatLotteryTopLogsBean)
}
