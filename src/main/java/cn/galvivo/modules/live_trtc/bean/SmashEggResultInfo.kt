package cn.galvivo.modules.live_trtc.bean

/**
 * One prize from a smash: its rarity icon, gift icon, name and diamond cost.
 */
data class SmashEggResultInfo(
    var level_icon: String? = null,//稀有度图标
    var icon: String? = null,//礼物图标
    var name: String? = null,//礼物名称
    var diamond_cost: Int = 0//价值钻石数
)
