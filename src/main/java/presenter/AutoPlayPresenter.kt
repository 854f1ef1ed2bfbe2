package presenter

import app.state.PlaySettings
import cn.galvivo.bean.BaseTarget
import cn.galvivo.modules.main.ui.views.AutoPlayView
import cn.galvivo.util.LogUtil
import cn.galvivo.util.NetworkUtil

/**
 * The feed player's presenter AutoPlayView names: a work plays by itself only
 * while feed playing is on, not paused, shown, and on Wi-Fi; the play events are logged.
 */
class AutoPlayPresenter(private val target: BaseTarget, private val view: AutoPlayView, private val pageName: String?) {

    fun canAutoPlay(): Boolean {
        return PlaySettings.enabled && !PlaySettings.paused && PlaySettings.visible && NetworkUtil.isWifiNetwork()
    }

    fun onPlayStart() {
        LogUtil.log("AutoPlayPresenter", "play start, work ${target.id}, page $pageName")
    }

    fun onPlayStop(position: Long) {
        LogUtil.log("AutoPlayPresenter", "play stop at $position, work ${target.id}, page $pageName")
    }

    fun onPlayClick() {
        LogUtil.log("AutoPlayPresenter", "play tapped, work ${target.id}, page $pageName")
    }
}
