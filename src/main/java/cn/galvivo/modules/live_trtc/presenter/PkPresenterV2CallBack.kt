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
    var showPkStartAnim: ((data: LivePkInfoV2) -> Unit)? = null,
    var showPkView: ((data: LivePkInfoV2) -> Unit)? = null,
    var hidePkView: (() -> Unit)? = null,
    var updatePkCountDownTime: ((time: String) -> Unit)? = null,
    var setIvPkBg: ((resRid: Int?) -> Unit)? = null,
    var showPkViewResult: ((data: LivePkInfoV2) -> Unit)? = null,
    var refreshPkDialogStatus: ((status: Int?) -> Unit)? = null,

    /**
     * pk报告
     */
    var showPkRecordsDialog: ((data: LivePkRecords) -> Unit)? = null,

    var dismissPkDialog: (() -> Unit)? = null,
    var showHideIvPk: ((isVisible: Boolean) -> Unit)? = null,
    //pk不是动画过程中展示的积分面板回调
    var showPkViewResultAnimation: ((resultPK: LivePkInfoV2) -> Unit)? = null,
    //展示pk结束前一段时间内的闪屏
    var funShowPkScreenLastCountDown: ((status: Int?) -> Unit)? = null,

    /**
     * 弹出pk的弹框
     */
    var showPKPreconditionDialog: ((
        data: PKPreconditionBean, type: Int?, currentOperateuserId: Int?,
        selectedPlayer: LivePkPlayersBeanClient?,
        checkInfoListenerThreeAction: ThreeActionCallbacks?
    ) -> Unit)? = null
)
