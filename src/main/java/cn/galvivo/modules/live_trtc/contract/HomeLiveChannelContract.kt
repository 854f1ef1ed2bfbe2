/*
 * Declares the abstract presenter a live channel screen must implement, tying a joinChannel call
 * to a LiveChannelView.
 */
package cn.galvivo.modules.live_trtc.contract

import app.live.ui.LiveChannelView
import cn.galvivo.modules.live_common.base.mvp.BasePresenter

class HomeLiveChannelContract {

    abstract class Presenter(view: LiveChannelView) : BasePresenter<LiveChannelView>(view) {
        abstract fun joinChannel(isAnchor: Boolean, userId: String?, isHost: String?)
    }
}
