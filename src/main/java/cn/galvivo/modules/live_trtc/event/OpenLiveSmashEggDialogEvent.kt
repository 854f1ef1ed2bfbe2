package cn.galvivo.modules.live_trtc.event

/**
 * 功能描述：打开直播间玩蛋dialog
 */
class OpenLiveSmashEggDialogEvent
