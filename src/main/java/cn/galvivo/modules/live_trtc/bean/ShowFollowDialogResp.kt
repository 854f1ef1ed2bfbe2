package cn.galvivo.modules.live_trtc.bean

/**
 * Whether the room should ask the audience to follow its host.
 */
data class ShowFollowDialogResp(
    var show_follow_dialog: Boolean = false
)
