/*
 * Verifies a phone number and password hash through verifyPassword and reports the outcome to a
 * PasswordLoginView. The call runs on the RxJava io scheduler, results arrive on the Android main
 * thread, and addDisposable registers the subscription with LifecycleBase.
 */
package app.login.presenter

import api.ApiClient
import app.base.mvp.LifecycleBase
import cn.galvivo.modules.login_register.model.UserPasswordBean
import cn.galvivo.modules.login_register.model.UserPasswordVerifyBody
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.FileMd5Util
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 密码登录Presenter类
 * 处理手机号+密码登录
 */
class PasswordLoginPresenter(var listener: PasswordLoginView?) : LifecycleBase() {

    /**
     * 手机号+密码登录
     * @param phone 手机号
     * @param password 用户密码
     */
    fun loginWithPassword(phone: String, password: String) {
        val body = UserPasswordVerifyBody().apply {
            this.phone = phone
            // The string hashed is phone, a literal dollar sign, then password: phone "123" and
            // password "abc" give "123$abc".
            this.password_hash = FileMd5Util.stringToMD5("$phone$${password}")
        }
        ApiClient.getInstance().getOrCreateApiService().verifyPassword(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<UserPasswordBean>> {
                override fun onSuccess(response: BaseResponse<UserPasswordBean>) {
                    // A state of 200 with null data is still an error, so onError receives 200 and
                    // msg.
                    if (response.state == 200 && response.data != null) {
                        listener?.onSuccess(response.data!!)
                    } else
                        listener?.onError(response.state, response.msg)
                }

                override fun onError(e: Throwable) {
                    // Any failure of the call itself is reported as code 400 with a fixed message,
                    // whatever the throwable.
                    listener?.onError(400, "密码登录请求失败，请重试")
                }

                override fun onSubscribe(disposable: Disposable) {
                    addDisposable(disposable)
                }
            })
    }
}
