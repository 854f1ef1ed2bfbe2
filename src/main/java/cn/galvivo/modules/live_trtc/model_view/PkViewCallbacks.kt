package cn.galvivo.modules.live_trtc.model_view

import android.graphics.drawable.Drawable
import cn.galvivo.modules.live_trtc.bean.LivePkInfoV2
import cn.galvivo.modules.live_trtc.bean.LivePkPlayersBeanClient
import cn.galvivo.modules.live_trtc.presenter.PkPresenterV2CallBack
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.SvgaUtil
import cn.galvivo.util.ToastUtils2

// The PK panel's callbacks that LiveModelViewPkV2 hands out by name. No file holds them: written
// from their callers in LiveModelViewPkV2 and from the invite handling of LivePkPreconditionDialog.

/**
 * The result of a PK shown without its animation (status 4): the score panel as the final info
 * stands, through the panel's own onShowPkView.
 */
fun pkViewResultCallback(callBack: PkPresenterV2CallBack, that: LiveModelViewPkV2): (LivePkInfoV2) -> Unit = { pkInfo ->
    LogUtil.d(that.logTag, "showPkViewResult,pkInfo=$pkInfo")
    callBack.onShowPkView?.invoke(pkInfo)
}

/**
 * The answer to inviting a player from the PK list: on success the PK mode follows the player's
 * kind (1 a host, mode 2; 2 a host of today's schedule, mode 3) and the match goes on as matched;
 * otherwise the server's message is shown.
 */
fun pkInvitePlayerCallback(client: LivePkPlayersBeanClient?, that: LiveModelViewPkV2, pkType: Int): (BaseResponse<String?>?) -> Unit = { response ->
    val presenter = that.pkPresenter
    if (response?.state == 200) {
        val userType = client?.userType
        if (userType == 1) {
            presenter?.pkMode = 2
        } else if (userType == 2) {
            presenter?.pkMode = 3
        }
        presenter?.onMatchSuccess(pkType)
    } else {
        ToastUtils2.showShortToast(response?.msg ?: "error")
    }
}

/** Once the left host's result animation ends, its result icon stays in the animation's place. */
class PkLeftResultSvgaCallback(private val that: LiveModelViewPkV2, private val icon: Drawable) : SvgaUtil.SvgaCallback {
    override fun onStart() {}

    override fun onFinished(frame: Int) {
        that.pkViewScreen?.leftWinEffect?.setImageDrawable(icon)
    }

    override fun onError() {
        that.pkViewScreen?.leftWinEffect?.setImageDrawable(icon)
    }
}

/** Once the right host's result animation ends, its result icon stays in the animation's place. */
class PkRightResultSvgaCallback(private val that: LiveModelViewPkV2, private val icon: Drawable) : SvgaUtil.SvgaCallback {
    override fun onStart() {}

    override fun onFinished(frame: Int) {
        that.pkViewScreen?.rightWinEffect?.setImageDrawable(icon)
    }

    override fun onError() {
        that.pkViewScreen?.rightWinEffect?.setImageDrawable(icon)
    }
}
