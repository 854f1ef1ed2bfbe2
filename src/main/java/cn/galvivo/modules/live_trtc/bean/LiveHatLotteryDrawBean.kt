package cn.galvivo.modules.live_trtc.bean

/**
 * 用户进行抽奖实体类
 */
data class LiveHatLotteryDrawBean(
        var result: LiveHatLotteryDrawResultBean
    )
