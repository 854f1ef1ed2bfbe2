/*
 * Bundles what a PK dialog needs: the host activity, a title, the player list, confirm and cancel
 * handlers, and a handler that is given the clicked player. Every field defaults to null.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.app.Activity
import cn.galvivo.modules.live_trtc.bean.LivePkPlayersBeanClient

data class PkDialogParam(
    var activity: Activity? = null,
    var title: String? = null,
    var players: List<LivePkPlayersBeanClient>? = null,
    var onConfirm: (() -> Unit)? = null,
    var onCancel: (() -> Unit)? = null,
    var onPlayerClick: ((LivePkPlayersBeanClient) -> Unit)? = null
)
