/*
 * Shows the reply's message as a short toast, falling back to "error" when msg is null.
 */
package cn.galvivo.modules.live_trtc.model_view

import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.ToastUtils2

/**
 * 结束PK申请回调
 */
internal object EndPkApplyAnswerCallback : ((BaseResponse<String>) -> Unit) {
    override operator fun invoke(resoponse: BaseResponse<String>) {
        ToastUtils2.showShortToast(resoponse.msg ?: "error")
    }
}
