/*
 * Sends a verification code, phone number and password to setUserPassword and passes the outcome
 * to a PasswordSetView. The request runs on the RxJava io scheduler, results are observed on the
 * Android main thread, and the subscription goes to LifecycleBase through addDisposable.
 */
package app.login.presenter

import api.ApiClient
import app.base.mvp.LifecycleBase
import cn.galvivo.modules.login_register.model.UserPasswordBean
import cn.galvivo.modules.login_register.model.UserPasswordSetBody
import cn.galvivo.network.bean.BaseResponse
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 密码设置Presenter类
 * 处理用户设置密码的请求
 */
class PasswordSetPresenter(var listener: PasswordSetView?) : LifecycleBase() {
    /**
     * 设置用户密码
     * @param phone 手机号
     * @param code 验证码
     * @param password 密码
     */
    fun setPassword(code: String, phone: String, password: String) {
        // The signature takes code first, then phone, then password; the password is sent as
        // given, without hashing.
        val body = UserPasswordSetBody().apply {
            this.code = code
            this.phone = phone
            this.password = password
        }
        ApiClient.getInstance().getOrCreateApiService().setUserPassword(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<UserPasswordBean>> {
                override fun onSuccess(response: BaseResponse<UserPasswordBean>) {
                    // Only state 200 with non-null data is success; other states, or 200 without
                    // data, call onError with state and msg.
                    if (response.state == 200 && response.data != null) {
                        listener?.onSuccess(response.data!!)
                    } else
                        listener?.onError(response.state, response.msg)
                }

                override fun onError(e: Throwable) {
                    // Failures of the call itself report the fixed code 400 and a fixed message.
                    listener?.onError(400, "设置密码请求失败，请重试")
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }
            })
    }
}
