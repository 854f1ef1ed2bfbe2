/*
 * Receives canteen, box and bill data from CanteenPresenter; each bean may be null because the
 * presenter forwards response data unchecked.
 */
package app.live.ui

import cn.galvivo.modules.live_trtc.bean.LiveCanteenBean
import cn.galvivo.modules.live_trtc.bean.LiveCanteenBillBean
import cn.galvivo.modules.live_trtc.bean.LiveCanteenBoxBean

interface CanteenView {

    fun showBoxes(succuess: Boolean, bean: LiveCanteenBoxBean?)

    fun showCanteen(success: Boolean, bean: LiveCanteenBean?)

    fun showBill(success: Boolean, bean: LiveCanteenBillBean?)

}
