package cn.galvivo.modules.live_trtc.event

import cn.galvivo.modules.live_trtc.bean.LiveDiscountGiftDrawBean

/**
 * 功能描述：打开直播间取关抽奖 中奖dialog
 */
class OpenLiveLotteryResultDialogEvent(
        var roomId: Int = 0,
        var isDraw: Boolean = false,
        var data: LiveDiscountGiftDrawBean? = null
)
