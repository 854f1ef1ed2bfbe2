/*
 * Dialog listener that opens the PK info's route from the model view's activity through the shared
 * jump handler on confirm. Cancel does nothing.
 */
package cn.galvivo.modules.live_trtc.model_view

import cn.galvivo.modules.live_trtc.bean.LivePkInfoV2
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.handler.UnifyJumpHandler

class PkRouteDialogFirstListener(private val that: LiveModelViewPkV2, private val pkInfo: LivePkInfoV2) :
    CommonDialog.ActionListener {

    override fun onConfirm() {
        UnifyJumpHandler.INS.jump(that.activity, pkInfo.route, false)
    }

    override fun onCancel() {

    }

}
