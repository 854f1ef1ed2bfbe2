package cn.galvivo.modules.live_trtc.presenter

import cn.galvivo.modules.live_trtc.bean.LivePkInfoV2
import cn.galvivo.modules.live_trtc.bean.LivePkPlayersBeanClient
import cn.galvivo.modules.live_trtc.bean.LivePkRecords
import cn.galvivo.modules.live_trtc.bean.PKPreconditionBean
import cn.galvivo.modules.live_trtc.ui.dialog.ThreeActionCallbacks

/**
 * Every hook is nullable and defaults to null, so a screen sets only the callbacks it handles and
 * callers invoke them with ?. so unset ones are skipped.
 */
data class PkPresenterV2CallBack(
    var onShowPkStartAnim: ((data: LivePkInfoV2) -> Unit)? = null,
    var onShowPkView: ((data: LivePkInfoV2?) -> Unit)? = null,
    var onHidePkView: (() -> Unit)? = null,
    var onUpdatePkCountDown: ((time: String) -> Unit)? = null,
    var onSetPkBg: ((resRid: Int?) -> Unit)? = null,
    var onPkViewResult: ((data: LivePkInfoV2) -> Unit)? = null,
    var onRefreshPkDialogStatus: ((status: Int?) -> Unit)? = null,

    /**
     * pk报告
     */
    var onShowPkRecords: ((data: LivePkRecords) -> Unit)? = null,

    var onDismissPkDialog: (() -> Unit)? = null,
    var onShowPkBg: ((isVisible: Boolean) -> Unit)? = null,
    //pk不是动画过程中展示的积分面板回调
    var onShowPkResultAnim: ((resultPK: LivePkInfoV2) -> Unit)? = null,
    //展示pk结束前一段时间内的闪屏
    var onShowLastCountDown: ((status: Int?) -> Unit)? = null,

    /**
     * 弹出pk的弹框
     */
    var onPkPrecondition: ((
        data: PKPreconditionBean, type: Int?, currentOperateuserId: Int?,
        selectedPlayer: LivePkPlayersBeanClient?,
        checkInfoListenerThreeAction: ThreeActionCallbacks?
    ) -> Unit)? = null
)
