/*
 * A singleton holding the egg and hat lottery beans, both null until a caller assigns them.
 */
package cn.galvivo.modules.live_trtc.presenter

import cn.galvivo.modules.live_trtc.bean.LiveEggLotteryBean
import cn.galvivo.modules.live_trtc.bean.LiveHatLotteryBean

/**
 * 砸蛋和孵宝盒用的
 */
object LotteryCache {
    @JvmField
    val instance = this

    var eggLotteryBean: LiveEggLotteryBean? = null//砸蛋
    var hatLotteryBean: LiveHatLotteryBean? = null//孵宝盒
}
