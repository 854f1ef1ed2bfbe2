package cn.galvivo.modules.live_trtc.bean

/**
 * The answer to a smash: the prizes won, the trial cards left for the egg, and a consume reminder
 * dialog if the server sends one.
 */
data class SmashEggBean(
    var result: List<SmashEggResultInfo> = mutableListOf(),
    var trial_card_nums: Int = 0,//剩余体验卡数量
    var dialog: LiveDialogBean? = null
)
