package cn.galvivo.modules.live_trtc.event

/**
 * 功能描述：打开直播间主播个人中心diglog
 */
class OpenLiveAnchorLevelDialogEvent(var is_host: Boolean = false)
