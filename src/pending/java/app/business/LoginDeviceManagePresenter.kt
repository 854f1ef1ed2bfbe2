/*
 * Loads the user's login devices when created and passes them to an optional LoginDeviceCallback.
 * loadDevices can be called again to refresh, and each call adds its subscription to the
 * LifecycleBase disposables. State 200 with data goes to onSuccess. Other states send the server
 * msg, or an empty string when it is null, to onError, and network failures send a fixed text.
 */
package app.business

import api.ApiClient
import app.base.mvp.LifecycleBase
import cn.galvivo.modules.main.model.bean.LoginDeviceManageBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 登录设备管理的业务逻辑
 */
class LoginDeviceManagePresenter(var listener: LoginDeviceCallback? = null) : LifecycleBase() {

    val logTag = "LoginDeviceManagePresenter---"

    override fun onCreate() {
        super.onCreate()
        loadDevices()
    }

    fun loadDevices() {
        ApiClient.getInstance().orCreateApiService.loginDeviceManage()
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<LoginDeviceManageBean>> {
                override fun onNext(t: BaseResponse<LoginDeviceManageBean>) {
                    // Every response is logged, so without a listener the result is only visible
                    // in the log.
                    LogUtil.d(logTag, "getData onNext data = $t")
                    if (t.state == 200 && t.data != null) {
                        listener?.onSuccess(t.data!!)
                    } else {
                        listener?.onError(t.msg ?: "")
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtil.e(e)
                    LogUtil.d(logTag, "getData onError data = $e")
                    listener?.onError("请求失败")
                }

                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }
            })
    }

}
