/*
 * Wraps a red-packet IM message and its user with an expiry callback. startTimer starts a single
 * 10-second RxJava timer, and its one emission passes this item to funOnOverTime. dispose cancels
 * that timer through the stored Disposable. If dispose is called before startTimer, nothing is
 * cancelled. toString serializes the object to JSON.
 */
package cn.galvivo.modules.live_trtc.model_view

import cn.galvivo.modules.live_trtc.bean.LiveIMRedPackageMsg
import cn.galvivo.modules.live_trtc.bean.LiveUserInfo
import cn.galvivo.util.LogUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import json.JsonUtil
import java.util.concurrent.TimeUnit

data class LiveIMRedPackageMsgItem(var msg: LiveIMRedPackageMsg? = null, var user: LiveUserInfo? = null, var funOnOverTime: ((LiveIMRedPackageMsgItem) -> Unit)? = null) {

    private val TAG = LiveIMRedPackageMsgItem::class.java.simpleName
    private var overTimeDisposable: Disposable? = null

    fun dispose() {
        LogUtil.debug(TAG, ",dispose")
        overTimeDisposable?.dispose()
    }

    fun startTimer() {
        LogUtil.debug(TAG, ",startTimer")
        // Observable.timer without a scheduler emits on RxJava's computation scheduler, so
        // funOnOverTime runs off the main thread.
        Observable.timer(10000, TimeUnit.MILLISECONDS).subscribe(object : Observer<Long> {
            override fun onSubscribe(d: Disposable) {
                LogUtil.debug(TAG, "startTimer,onSubscribe")
                // The Disposable is kept so that dispose() can cancel the timer before the 10
                // seconds pass.
                overTimeDisposable = d
            }

            override fun onNext(t: Long) {
                LogUtil.debug(TAG, "startTimer,onNext")
                funOnOverTime?.invoke(this@LiveIMRedPackageMsgItem)
            }

            override fun onError(e: Throwable) {
                LogUtil.debug(TAG, "startTimer,onError")
                LogUtil.error(e)
            }

            override fun onComplete() {
                LogUtil.debug(TAG, "startTimer,onComplete")
            }
        })
    }

    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }

}
