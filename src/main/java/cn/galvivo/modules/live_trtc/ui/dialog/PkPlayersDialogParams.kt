package cn.galvivo.modules.live_trtc.ui.dialog

import android.app.Activity
import cn.galvivo.modules.live_trtc.bean.LivePkPlayersBeanClient

/**
 * What the PK bottom panel hands to [LivePkPlayersListDialogUtil]: the activity the list shows in,
 * its title, the players, and what close/confirm, cancel and picking a player do.
 */
class PkPlayersDialogParams(
    var activity: Activity? = null,
    var title: String? = null,
    var players: List<LivePkPlayersBeanClient?>? = null,
    var onConfirm: (() -> Unit)? = null,
    var onCancel: (() -> Unit)? = null,
    var onPlayerClick: ((player: LivePkPlayersBeanClient?) -> Unit)? = null
)
