/*
 * Callbacks for the noble list screen; the list callback also gets back the refresh flag passed to
 * loadNobleList.
 */
package app.live.ui

import cn.galvivo.modules.live_trtc.bean.LiveNobleListBean
import cn.galvivo.modules.live_trtc.bean.LiveNobleRebateDiamondBean

interface NobleView {
    //获取贵族列表
    fun responseLiveNobleList(isSuc: Boolean, result: LiveNobleListBean, refresh: Boolean)
    //获取我的返钻
    fun responseNobleRebateDiamond(isSuc: Boolean, result: LiveNobleRebateDiamondBean)
}
