/*
 * Asks the server, before an order is placed, which payment way applies to a goods id and custom
 * amount, and reports it through a PayJudgeCallback. A response with state 200 and data calls
 * onSuccess with the returned way. Any other response calls onError with the server message or a
 * fixed fallback, and network failures use that same fallback. The subscription is added to the
 * LifecycleBase disposables, and each stage is logged with the goods id.
 */
package app.business

import android.app.Activity
import api.ApiClient
import app.base.mvp.LifecycleBase
import cn.galvivo.modules.main.presenter.PayJudgeResponse
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 下单前查询支付方式
 */
class UnionPayHelper(val activity: Activity) : LifecycleBase() {

    val logTag = "UnionPayHelper"

    fun requestPayWay(goodId: String, customAmount: String, callBack: PayJudgeCallback) {
        ApiClient.getInstance().orCreateApiService.payJudge(goodId, customAmount)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<PayJudgeResponse>> {
                override fun onSubscribe(disposable: Disposable) {
                    LogUtil.d(logTag, "payJudge,RequestManager,payJudge,goodId=" + goodId + ",onSubscribe")
                    addDisposable(disposable)
                }

                override fun onNext(t: BaseResponse<PayJudgeResponse>) {
                    LogUtil.d(logTag, "payJudge,RequestManager,payJudge,goodId=" + goodId + ",onNext,t=" + t)
                    if (t.state == 200 && t.data != null) {
                        callBack.onSuccess(t.data!!.way)
                    } else {
                        // A null msg falls back to the same text used for network failures.
                        callBack.onError(t.msg ?: "下单失败")
                    }
                }

                override fun onError(e: Throwable) {
                    val error = "下单失败"
                    LogUtil.d(
                        logTag,
                        "payJudge,RequestManager,payJudge,goodId=" + goodId + ",onError,error=" + e.message
                    )
                    // The throwable's message is logged, but the callback only gets the fixed
                    // text.
                    callBack.onError(error)
                }

                override fun onComplete() {
                    LogUtil.d(logTag, "payJudge,RequestManager,payJudge,goodId=" + goodId + ",onComplete")
                }
            })
    }

}
