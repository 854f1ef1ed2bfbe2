/*
 * IM SDK callback that ignores success and logs each failure's description and code under the
 * presenter's log tag.
 */
package cn.galvivo.modules.live_trtc.presenter

import cn.galvivo.util.LogUtil
import com.tencent.imsdk.v2.V2TIMCallback

class ImCallback (
        val presenter: LiveTrtcRootPresenter
        ) : V2TIMCallback {
    override fun onSuccess() {
    }
    override fun onError(code: Int, desc: String?) {
        LogUtil.log(presenter.logTag, "TRTC" + desc + "====" + code)
    }
}
