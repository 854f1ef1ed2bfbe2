package cn.galvivo.modules.live_trtc.bean

/**
 * One egg: the price of one and of ten smashes, the diamond shown on the egg, the user who named
 * it and the trial cards the user holds for it.
 */
data class SmashEggInfo(
    var egg_diamond: Int = 0,//砸一次的钻石
    var ten_diamond: Int = 0,//砸十次的钻石
    var diamond: Int = 0,
    var user: SmashEggNaming? = null,//冠名用户
    var trial_card_nums: Int = 0//体验卡数量
)
