/*
 * Asks the server whether the current audience member passes the real-name check, and reports the
 * result through two optional callbacks. The request goes through
 * RxSchedulers.ioToMainTransformer. Its Disposable is registered with the base view model through
 * addSubscribe.
 */
package cn.galvivo.modules.live_trtc.presenter

import api.ApiClient
import app.base.mvp.BaseViewModel
import cn.galvivo.modules.live_trtc.bean.CheckAudienceMaiAuthResponse
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class AudienceMaiAuthPresenter : BaseViewModel() {
    val TAG= AudienceMaiAuthPresenter::class.java.simpleName

    /**
     * 观众连麦主动检查是否实名认证
     */
    fun checkAuth(success: ((CheckAudienceMaiAuthResponse)->Unit)?,
    failure: ((String)->Unit)?) {
        LogUtil.debug(TAG, "checkAuth")
        ApiClient.getInstance().getOrCreateApiService().checkAudienceMaiAuth()
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<CheckAudienceMaiAuthResponse>> {
                override fun onNext(t: BaseResponse<CheckAudienceMaiAuthResponse>) {
                    LogUtil.debug(TAG, "checkMaiAuth,onNext,t=$t")
                    // Success needs both state 200 and non-null data. Any other response goes to
                    // failure, carrying the server's msg or a fixed fallback text when msg is
                    // null.
                    if (t.state==200&&t.data!=null){
                        success?.invoke(t.data)
                    }else{
                        val msg = if (t.msg!=null)t.msg else "检查实名认证失败"
                        failure?.invoke(msg)
                    }
                }

                override fun onComplete() {
                    LogUtil.debug(TAG, "checkMaiAuth,onComplete")
                }
                // Transport or parsing errors reach failure with that same fallback text, so
                // callers can't tell them apart from a server refusal that has no msg.
                override fun onError(e: Throwable) {
                    LogUtil.debug(TAG, "checkMaiAuth,onError,error=${e.message}")
                    LogUtil.e(e)
                    failure?.invoke("检查实名认证失败")
                }

                override fun onSubscribe(d: Disposable) {
                    LogUtil.debug(TAG, "checkMaiAuth,onSubscribe")
                    addSubscribe(d)
                }
            })
    }
}
