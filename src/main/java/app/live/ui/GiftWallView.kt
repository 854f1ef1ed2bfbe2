/*
 * Receives GiftWallPresenter results: gift lists with their tag (including box contents tagged
 * "box"), wall config, sent-gift results with their position, server dialogs, and the two login
 * states for codes 401001 and 401005.
 */
package app.live.ui

import cn.galvivo.bean.SendGiftRes
import cn.galvivo.modules.live_trtc.bean.GiftWallConfig
import cn.galvivo.modules.live_trtc.bean.GiftWallGiftListBean
import cn.galvivo.modules.live_trtc.bean.LiveDialogBean

interface GiftWallView {
    fun onGiftListLoaded(success: Boolean, bean: GiftWallGiftListBean?, giftTag: String)

    fun onGiftWallConfigLoaded(success: Boolean, bean: GiftWallConfig?)

    fun onGiftSent(success: Boolean, bean: SendGiftRes?, giftPosition: Int)

    fun showDialog(dialog: LiveDialogBean)

    fun onLoginRequired()

    fun onLoginExpired()
}
