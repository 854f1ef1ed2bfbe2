package cn.galvivo.modules.live_trtc.event

/**
 * 功能描述：打开直播间食堂
 */
class OpenCanteenDialogEvent
