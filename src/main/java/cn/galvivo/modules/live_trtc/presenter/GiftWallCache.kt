/*
 * Holds one gift wall config and one gift wall gift list in process-wide memory; each setter
 * replaces the stored value, and passing null clears it.
 */
package cn.galvivo.modules.live_trtc.presenter

import cn.galvivo.modules.live_trtc.bean.GiftWallConfig
import cn.galvivo.modules.live_trtc.bean.GiftWallGiftListBean

object GiftWallCache {

    private var config: GiftWallConfig? = null

    private var giftList: GiftWallGiftListBean? = null

    fun getConfig() = config
    fun setConfig(config: GiftWallConfig?) {
        this.config = config
    }

    fun getGiftList() = giftList
    fun setGiftList(giftList: GiftWallGiftListBean?) {
        this.giftList = giftList
    }
}
