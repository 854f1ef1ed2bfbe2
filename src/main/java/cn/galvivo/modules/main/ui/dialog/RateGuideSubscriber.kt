/*
 * Receives the rating report reply and does nothing with it: success, error and the subscription
 * handle are all ignored, so the request cannot be cancelled.
 */
package cn.galvivo.modules.main.ui.dialog

import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class RateGuideSubscriber : SingleObserver<BaseResponse<EmptyResponse>> {
    override fun onSubscribe(d: Disposable) {
    }
    override fun onSuccess(emptyResponseBaseResponse: BaseResponse<EmptyResponse>) {
    }
    override fun onError(e: Throwable) {
    }
}
