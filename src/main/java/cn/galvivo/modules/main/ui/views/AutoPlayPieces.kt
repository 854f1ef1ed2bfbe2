package cn.galvivo.modules.main.ui.views

// The listener and presenter the feed players AutoPlayView/AutoPlayItemView name.

import cn.galvivo.util.LogUtil

/** Told of AutoPlayView's taps: play, stop, and its two share buttons (pause, resume). */
interface PlayerClickListener {
    fun start()

    fun stop()

    fun pause()

    fun resume()
}

/** AutoPlayItemView's presenter, made with the view: the watched position is logged. */
class AutoPlayItemViewPresenter {
    fun expose(position: Long) {
        LogUtil.log("AutoPlayItemView", "watched to $position")
    }

    fun requestVideoInfo() {
        LogUtil.log("AutoPlayItemView", "video info asked")
    }
}
