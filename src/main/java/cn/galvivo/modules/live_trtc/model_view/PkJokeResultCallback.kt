/*
 * Shows the joke result reply's message as a short toast, or "error" when msg is null.
 */
package cn.galvivo.modules.live_trtc.model_view

import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.ToastUtils2

/**
 * PK搞笑结果回复
 */
internal object PkJokeResultCallback : ((BaseResponse<String>) -> Unit) {
    override operator fun invoke(resoponse: BaseResponse<String>) {
        ToastUtils2.showShortToast(resoponse.msg ?: "error")
    }
}
