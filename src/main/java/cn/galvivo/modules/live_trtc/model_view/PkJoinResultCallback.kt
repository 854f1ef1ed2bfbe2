/*
 * On a response with state 200, sets the presenter's pkMode from the item's userType and reports a
 * match for pkType; otherwise it toasts the message.
 */
package cn.galvivo.modules.live_trtc.model_view

import cn.galvivo.modules.live_trtc.bean.LivePkPlayersBeanClient
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.ToastUtils2

// 加入PK结果回调
class PkJoinResultCallback(private val item: LivePkPlayersBeanClient?, private val that: LiveModelViewPkV2, private val pkType: Int) : ((BaseResponse<String?>?) -> Unit) {
    override operator fun invoke(result: BaseResponse<String?>?) {
        if (result?.state == 200) {

            // A null item or another userType leaves pkMode unchanged, but onMatchSuccess still
            // runs.
            when (item?.userType) {
                1 -> that.pkPresenter?.pkMode = 2
                2 -> that.pkPresenter?.pkMode = 3
                else -> {}
            }

            that.pkPresenter?.onMatchSuccess(pkType)
        } else {
            ToastUtils2.showShortToast(result?.msg ?: "error")
        }
    }
}
