/*
 * Callback the AnchorTaskPresenter uses to hand anchor task data to the screen.
 */
package app.live.ui

import cn.galvivo.modules.live_trtc.bean.LiveAnchorTaskBean

interface AnchorTaskView {
    //主播任务
    fun onAnchorTaskLoaded(success: Boolean, bean: LiveAnchorTaskBean, msg: String?)
}
