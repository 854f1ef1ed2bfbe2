package cn.galvivo.modules.live_trtc.bean

/**
 * The smash egg settings: the three eggs, the gifts named in the marquee and the reward page.
 */
data class SmashEggConfigBean(
    var gold_egg: SmashEggInfo? = null,
    var silver_egg: SmashEggInfo? = null,
    var iron_egg: SmashEggInfo? = null,
    var gift_list: List<String>? = null,//跑马灯礼物
    var reward_url: String? = null//奖励说明页
)
