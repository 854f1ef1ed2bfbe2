/*
 * Receives anchor level data from AnchorLevelPresenter, which only calls it with success true.
 */
package app.live.ui

import cn.galvivo.modules.live_trtc.bean.LiveAnchorLevelBean

interface AnchorLevelView {

    fun showAnchorLevel(success: Boolean, bean: LiveAnchorLevelBean)
}
