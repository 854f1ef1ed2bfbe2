package cn.galvivo.modules.live_trtc.event

/**
 * 功能描述：弹出直播间主播收益dialog
 */
class OpenLiveAnchorIncomeDialogEvent
