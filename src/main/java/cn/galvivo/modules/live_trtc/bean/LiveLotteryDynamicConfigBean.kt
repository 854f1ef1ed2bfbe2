/*
 * Groups optional egg and hat lottery configs with the live_pk_start string.
 */
package cn.galvivo.modules.live_trtc.bean

data class LiveLotteryDynamicConfigBean(
    var egg_lottery: LiveEggLotteryBean? = null,
    var hat_lottery: LiveHatLotteryBean? = null,
    var live_pk_start: String = "",
)
