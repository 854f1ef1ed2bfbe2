/*
 * Checks with the server whether the user may withdraw, based on real-name authentication, and
 * reports the outcome to an optional CheckAuthCallback. State 200 passes. State 403 opens
 * LiveHostAuthActivity with "withdraw" as its argument so the user can authenticate. Any other
 * state, or a network error, shows a toast. Every failure path calls onAuthFailed with the server
 * message or a fallback text.
 */
package app.business

import android.app.Activity
import api.ApiClient
import app.base.mvp.LifecycleBase
import cn.galvivo.modules.live_trtc.ui.activity.LiveHostAuthActivity
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 提现前检测实名认证的帮助类
 */
class UserWithdrawCheckHelper : LifecycleBase() {

    val logTag = "UserWithdrawCheckHelper"

    fun checkAuth(activity: Activity?, callback: CheckAuthCallback?) {
        // When isActivityInvalid reports true, no request is sent and the callback is never
        // called.
        if (isActivityInvalid(activity)) {
            return
        }

        LogUtil.d(logTag, "checkAuth")
        ApiClient.getInstance().orCreateApiService.checkWithdraw()
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<Any>> {
                override fun onSubscribe(disposable: Disposable) {
                    LogUtil.d(logTag, "checkMaiAuth,onSubscribe")
                    addDisposable(disposable)
                }

                override fun onNext(t: BaseResponse<Any>) {
                    LogUtil.d(logTag, "checkMaiAuth,onNext,t=$t")
                    if (t.state == 200) {
                        callback?.onAuthPassed()
                    }

                    // The else-if keeps state 200 out of the failure path, so each response
                    // triggers one callback. The 403 branch opens the auth page without a toast.
                    if(t.state == 403) {
                        LiveHostAuthActivity.showPage(activity,"withdraw")
                        callback?.onAuthFailed(t.msg ?: "server error")
                    } else if (t.state != 200) {
                        ToastUtils2.showShortToast(t.msg ?: "server error")
                        callback?.onAuthFailed(t.msg ?: "server error")
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtil.d(logTag, "checkMaiAuth,onError,error=" + e.message)
                    LogUtil.e(e)
                    // The same fixed text is shown to the user and passed to onAuthFailed.
                    ToastUtils2.showShortToast("检查实名认证失败")
                    callback?.onAuthFailed("检查实名认证失败")
                }

                override fun onComplete() {
                    LogUtil.d(logTag, "checkMaiAuth,onComplete")
                }
            })
    }

    /**
     * Callback for checkAuth; onAuthFailed receives either the server message or a fallback text.
     */
    interface CheckAuthCallback {
        fun onAuthFailed(msg: String)
        fun onAuthPassed()
    }

}
