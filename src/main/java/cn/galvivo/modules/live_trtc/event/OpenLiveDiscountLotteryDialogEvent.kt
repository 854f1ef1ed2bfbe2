package cn.galvivo.modules.live_trtc.event

/**
 * 功能描述：打开直播间取关抽奖dialog
 */
class OpenLiveDiscountLotteryDialogEvent(
        var roomId: Int = 0
)
