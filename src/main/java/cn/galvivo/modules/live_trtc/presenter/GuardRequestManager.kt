/*
 * Sends the guard list request and the guard purchase request through the API service, running
 * each on the IO scheduler and delivering results on the main thread through ioToMainTransformer.
 * Each call gets its own observer. The observer keeps its Disposable, adds it to the shared
 * disposables set on subscribe, and removes it again on completion or error. Observers turn the
 * outcome into either the success callback or the error callback with a message string. Both
 * callbacks are optional and are skipped when null.
 */
package cn.galvivo.modules.live_trtc.presenter

import api.ApiClient
import cn.galvivo.modules.live_trtc.bean.GetGuardListResponse
import cn.galvivo.modules.live_trtc.bean.ResponseErrorMsg
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * 和守护相关的网络请求
 *
 */
object GuardRequestManager {

    /**
     * Log tag shared by both observers, taken from the object's runtime class name.
     */
    val TAG = javaClass.simpleName

    /**
     * 收集所有守护请求的订阅
     */
    private var disposables = CompositeDisposable()

    /**
     * 获取守护列表
     */
    fun fetchGuardList(
        roomId: String,
        callback: ((response: GetGuardListResponse) -> Unit)?,
        errorCallback: ((errorMsg: String) -> Unit)?
    ) {
        val apiService = ApiClient.getInstance().orCreateApiService
        // Subscribing starts the request. No Disposable is returned to the caller, so the only
        // handle on the request is the one the observer stores in disposables.
        apiService.getGuardList(roomId)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(GuardListObserver(roomId, callback, errorCallback))
    }

    /**
     * 请求开通商品
     */
    fun rechargeGuardGood(
        roomId: String,
        goodId: String,
        callback: ((response: BaseResponse<ResponseErrorMsg>) -> Unit)?,
        errorCallback: ((errorMsg: String) -> Unit)?
    ) {
        val apiService = ApiClient.getInstance().orCreateApiService
        apiService.rechargeGuardGood(roomId, goodId)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(RechargeObserver(roomId, goodId, callback, errorCallback))
    }

    /**
     * 获取守护列表的网络监听
     */
    class GuardListObserver(
        private val roomId: String,
        private val callback: ((response: GetGuardListResponse) -> Unit)?,
        private val errorCallback: ((errorMsg: String) -> Unit)?
    ) :
        io.reactivex.Observer<BaseResponse<GetGuardListResponse>> {
        /**
         * Set in onSubscribe and used to remove only this request's entry from the shared set; it
         * stays null if onSubscribe never runs.
         */
        private var disposable: Disposable? = null

        override fun onComplete() {
            // delete removes the entry from the set without disposing it, since the stream has
            // already finished.
            disposable?.let { disposables.delete(it) }
            LogUtil.d(TAG, "getGuardList,RequestManager,getGuardList,onComplete,roomId=$roomId")
        }

        override fun onSubscribe(d: Disposable) {
            disposable = d
            disposables.add(d)
            LogUtil.d(TAG, "getGuardList,RequestManager,getGuardList,onSubscribe,roomId=$roomId")
        }

        override fun onNext(t: BaseResponse<GetGuardListResponse>) {
            LogUtil.d(
                TAG,
                "getGuardList,RequestManager,getGuardList,onNext,data=$t,roomId=$roomId"
            )
            // Success needs both state 200 and non-null data. The return leaves onNext, so the
            // error path below runs only when one of the two checks fails.
            if (t.state == 200) {
                t.data?.let {
                    callback?.invoke(it)
                    return
                }
            }
            // 结果接受异常
            val errorMsg = t.data?.error_msg ?: "服务器报错请稍后再试"
            errorCallback?.invoke(errorMsg)
        }

        override fun onError(e: Throwable) {
            LogUtil.e(e)
            LogUtil.d(
                TAG,
                "getGuardList,RequestManager,getGuardList,onError,error=${e.message},roomId=$roomId"
            )
            disposable?.let { disposables.delete(it) }
            // Transport failures map to a fixed network error text instead of the exception
            // message, which is only logged.
            errorCallback?.invoke("请求失败，请检查网络")
        }

    }

    /**
     * Unlike GuardListObserver, it does no state check: every response, whatever its state, goes
     * to callback. Callers must read the state and error message themselves; errorCallback fires
     * only on a stream error.
     */
    class RechargeObserver(
        private val roomId: String,
        private val goodId: String,
        private val callback: ((response: BaseResponse<ResponseErrorMsg>) -> Unit)?,
        private val errorCallback: ((errorMsg: String) -> Unit)?
    ) :
        io.reactivex.Observer<BaseResponse<ResponseErrorMsg>> {
        private var disposable: Disposable? = null

        override fun onComplete() {
            disposable?.let { disposables.delete(it) }
            LogUtil.d(
                TAG,
                "rechargeGuardGood,RequestManager,rechargeGuardGood,onComplete,roomId=$roomId,goodId=$goodId"
            )
        }

        override fun onSubscribe(d: Disposable) {
            disposable = d
            disposables.add(d)
            LogUtil.d(
                TAG,
                "rechargeGuardGood,RequestManager,rechargeGuardGood,onSubscribe,roomId=$roomId,goodId=$goodId"
            )
        }

        override fun onNext(t: BaseResponse<ResponseErrorMsg>) {
            LogUtil.d(
                TAG,
                "rechargeGuardGood,RequestManager,rechargeGuardGood,onNext,data=$t,roomId=$roomId,goodId=$goodId"
            )
            callback?.invoke(t)
        }

        override fun onError(e: Throwable) {
            LogUtil.e(e)
            LogUtil.d(
                TAG,
                "rechargeGuardGood,RequestManager,rechargeGuardGood,onError,error=${e.message},roomId=$roomId,goodId=$goodId"
            )
            disposable?.let { disposables.delete(it) }
            errorCallback?.invoke("请求失败，请检查网络")
        }

    }

}
