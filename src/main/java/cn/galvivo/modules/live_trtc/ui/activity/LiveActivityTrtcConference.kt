package cn.galvivo.modules.live_trtc.ui.activity

/**
 * The live room in its conference form. The room's option fragment names it beside LiveTrtcActivity
 * as the other screen that shows a user's card, so it is that room.
 */
class LiveActivityTrtcConference : LiveTrtcActivity()
