/*
 * Receives a single-response API result and runs the optional callback only when its state equals
 * 200; errors and the subscription handle are ignored.
 */
package cn.galvivo.ui.fragment

import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class CallbackObserver(private val callback: (() -> Unit)?): SingleObserver<BaseResponse<EmptyResponse>> {

    override fun onSuccess(t: BaseResponse<EmptyResponse>) {
        if(t.state == 200){
            callback?.let { it() }
        }
    }

    override fun onSubscribe(d: Disposable) {}

    override fun onError(e: Throwable) {}

}
