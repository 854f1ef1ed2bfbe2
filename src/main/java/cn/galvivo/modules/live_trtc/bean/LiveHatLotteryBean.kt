package cn.galvivo.modules.live_trtc.bean

/**
 * 魔法帽图片
 */
data class LiveHatLotteryBean(
    //金色魔法帽
    var live_gold_magic_hat: String = "",
    //开奖前默认静态魔法帽
    var live_magic_hat_before_lottery: String = "",
    //开奖过程中动态魔法帽
    var live_magic_hat_transition: String = "",
    //开奖后静静等待下一轮魔法帽
    var live_magic_hat_waiting: String = "",
    //无幸运值魔法帽
    var live_no_special_effect_magic_hat: String = "",
    //银色魔法帽
    var live_silver_magic_hat: String = "",

    )
