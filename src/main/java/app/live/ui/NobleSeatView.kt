/*
 * Callbacks for the noble seats screen: a page of seats for a room, and the user's rebate
 * diamonds. Both receive non-null data.
 */
package app.live.ui

import cn.galvivo.modules.live_trtc.bean.LiveNobleRebateDiamondBean
import cn.galvivo.modules.live_trtc.bean.LiveNobleSeatListBean

interface NobleSeatView {
    //获取贵族列表
    fun showNobleSeats(isSuc: Boolean, result: LiveNobleSeatListBean)
    //获取我的返钻
    fun responseNobleRebateDiamond(isSuc: Boolean, result: LiveNobleRebateDiamondBean)
}
