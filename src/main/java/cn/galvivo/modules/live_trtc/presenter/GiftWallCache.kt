package cn.galvivo.modules.live_trtc.presenter

import cn.galvivo.modules.live_trtc.bean.GiftWallConfig
import cn.galvivo.modules.live_trtc.bean.GiftWallGiftListBean

/**
 * Process-wide holder; both fields stay null until assigned and are never cleared here.
 */
object GiftWallCache {

    var config: GiftWallConfig? = null

    var giftList: GiftWallGiftListBean? = null
}
