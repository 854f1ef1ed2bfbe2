/*
 * Sends old and new passwords to modifyUserPassword and reports the result to a
 * PasswordModifyView. The request runs on the RxJava io scheduler, results arrive on the Android
 * main thread, and the subscription is registered through addDisposable.
 */
package app.login.presenter

import api.ApiClient
import app.base.mvp.LifecycleBase
import cn.galvivo.modules.login_register.model.UserPasswordBean
import cn.galvivo.modules.login_register.model.UserPasswordModifyBody
import cn.galvivo.network.bean.BaseResponse
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * @description 密码更改Presenter类
 */
class PasswordModifyPresenter(var listener: PasswordModifyView?) : LifecycleBase() {
    fun modifyPassword(passwordOld: String, passwordNew: String) {
        // Both passwords are placed in the body as given, with no hashing or checks in this
        // method.
        val body = UserPasswordModifyBody().apply {
            this.password_old = passwordOld
            this.password_new = passwordNew
        }
        ApiClient.getInstance().getOrCreateApiService().modifyUserPassword(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<UserPasswordBean>> {
                override fun onSuccess(response: BaseResponse<UserPasswordBean>) {
                    // Success needs state 200 and non-null data; anything else reaches onError
                    // with the server's state and msg.
                    if (response.state == 200 && response.data != null) {
                        listener?.onSuccess(response.data!!)
                    } else
                        listener?.onError(response.state, response.msg)
                }

                override fun onError(e: Throwable) {
                    // A failed call always reports code 400 with a fixed message, regardless of
                    // the throwable.
                    listener?.onError(400, "更改密码请求失败，请重试")
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }
            })
    }
}
