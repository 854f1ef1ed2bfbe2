package cn.galvivo.modules.live_trtc.event

/**
 * 功能描述：打开直播间主播粉丝dialog
 */
class OpenLiveFansDialogEvent
