/*
 * Requests the login history when onCreate runs and reports it to a HistoryLoginView. The
 * subscription goes to LifecycleBase through addDisposable, and each response becomes one success
 * or error callback.
 */
package app.login.presenter

import api.ApiClient
import app.base.mvp.LifecycleBase
import cn.galvivo.modules.login_register.model.HistoryLoginBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class HistoryLoginPresenter(var listener: HistoryLoginView? = null) : LifecycleBase() {
  val TAG = "HistoryLoginPresenter---"

  override fun onCreate() {
    super.onCreate()
    loadHistoryLogin()
  }

  fun loadHistoryLogin() {
    val observable = ApiClient.getInstance().getOrCreateApiService().getLoginHistory()
    observable.compose<BaseResponse<HistoryLoginBean>>(RxSchedulers.ioToMainTransformer<BaseResponse<HistoryLoginBean>>())
        .subscribe(object : Observer<BaseResponse<HistoryLoginBean>> {
          override fun onError(e: Throwable) {
            LogUtil.e(e)
            LogUtil.log(TAG!!, "getData onError data = $e")
            // Failures of the call itself report a fixed message; the throwable is only logged.
            listener?.onError("请求失败")
          }

          override fun onComplete() {

          }

          override fun onSubscribe(d: Disposable) {
            addDisposable(d)
          }

          override fun onNext(o: BaseResponse<HistoryLoginBean>) {
            LogUtil.log(TAG!!, "getData onNext data = $o")
            // Only state 200 with non-null data counts as success; otherwise onError gets msg, or
            // an empty string when msg is null.
            if (o.state == 200 && o.data != null) {
              o.data?.let { listener?.onSuccess(it) }
            } else {
              listener?.onError(o.msg ?: "")
            }
          }
        })
  }
}
