/*
 * Holds one draw's outcome: the prize slot number, the main reward gift, and any extra gifts,
 * which default to an empty list.
 */
package cn.galvivo.modules.live_trtc.bean

data class LiveHatLotteryDrawResultBean(
        /**
         * 额外奖品
         */
        var ex_gift_list: List<LiveHatGiftBean> = arrayListOf(),
        /**
         * 奖品
         */
        var pit: Int,

        /**
         * 奖品信息
         */
        var reward_gift: LiveHatGiftBean

    )
