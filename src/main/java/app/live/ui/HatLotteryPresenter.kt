/*
 * Runs the hat lottery: opening it, drawing for an anchor and loading the top logs. Each is a
 * single request on an io thread, and its result reaches a nullable HatLotteryView on the main
 * thread. A draw that the server rejects also posts an error report through reportDrawError, whose
 * reply is ignored except that an error is logged. The loaders share no state and need no call
 * order. There is no detachView, so callers clear the public view field themselves.
 */
package app.live.ui

import api.ApiClient
import cn.galvivo.modules.live_trtc.bean.LiveHatLotteryDrawBean
import cn.galvivo.modules.live_trtc.bean.LiveHatLotteryTopLogsBean
import cn.galvivo.modules.live_trtc.bean.TrtcErrorMsgRequestParam
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtil
import cn.galvivo.util.AppInfoUtil
import io.reactivex.SingleObserver
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class HatLotteryPresenter(var view: HatLotteryView?) {

    /**
     * Every path passes true as the first argument to showDrawResult. Success is told apart by a
     * non-null result bean and a null message.
     */
    fun drawHatLottery(anchorId: String) {
        ApiClient.getInstance().orCreateApiService.drawHatLottery(anchorId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<LiveHatLotteryDrawBean>> {
                    override fun onSuccess(t: BaseResponse<LiveHatLotteryDrawBean>) {
                        val data = t.data
                        if (t.state == 200 && data != null && data.result != null) {
                            view?.showDrawResult(true, data.result, null)
                        } else {
                            // Reached on a non-200 state, null data or null data.result. The data
                            // is turned into text for the report, so a null body is sent as the
                            // word null.
                            view?.showDrawResult(true, null, t.msg)
                            reportDrawError(t.state, t.msg, "${t.data}")
                        }
                    }

                    override fun onSubscribe(d: Disposable) {}
                    // Request errors are shown to the user but not reported, unlike the
                    // server-side failures above.
                    override fun onError(e: Throwable) {
                        view?.showDrawResult(true, null, "请求失败，请重试")
                    }
                })
    }

    /**
     * Maps state 200 to showLotteryStatus(true) and 405 to showLotteryStatus(false). Any other
     * state only toasts its msg, and request errors are silent.
     */
    fun loadHatLotteryStatus() {
        ApiClient.getInstance().orCreateApiService.openHatLottery()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<EmptyResponse>> {
                    override fun onSuccess(t: BaseResponse<EmptyResponse>) {
                        when (t.state) {
                            200 -> view?.showLotteryStatus(true)
                            405 -> view?.showLotteryStatus(false)
                            else -> ToastUtil.showShortToast(t.msg)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {}
                    override fun onError(e: Throwable) {}
                })
    }

    /**
     * Only a 200 response with data reaches showTopLogs; every failure is silent.
     */
    fun loadTopLogs() {
        ApiClient.getInstance().orCreateApiService.getHatLotteryTopLogs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<LiveHatLotteryTopLogsBean>> {
                    override fun onSuccess(t: BaseResponse<LiveHatLotteryTopLogsBean>) {
                        val data = t.data
                        if (t.state == 200 && data != null) {
                            view?.showTopLogs(true, data)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {}
                    override fun onError(e: Throwable) {}
                })
    }


    /**
     * Sink for the error report: the response is ignored and only a failure is logged.
     */
    private class ReportObserver : Observer<BaseResponse<String>> {
        override fun onNext(t: BaseResponse<String>) {}

        override fun onComplete() {}
        override fun onSubscribe(d: Disposable) {}
        override fun onError(e: Throwable) {
            LogUtil.e(e)
        }
    }


    /**
     * Builds a TrtcErrorMsgRequestParam from a failed draw and posts it through reportLiveCrash.
     * Each string field is built with a template, so a null value is sent as the text null. For
     * example, with no cached liveParam, room_id is sent as "null". The data text is wrapped in a
     * one-entry map under the key data.
     */
    fun reportDrawError(code: Int, msg: String?, data: String?) {
        val codeParam = TrtcErrorMsgRequestParam()
        val content = mutableMapOf<String, Any>()
        content["data"] = "$data"
        codeParam.data = content
        codeParam.room_id = "${LiveUserInfoCache.liveParam?.room_id}"
        codeParam.version = "${AppInfoUtil.getAppVersion()}"
        codeParam.error_code = "$code"
        codeParam.msg = "${msg}"
        codeParam.user_id = ServerHandler.getCurrentUserId().toInt()
        ApiClient.getInstance().orCreateApiService.reportLiveCrash(codeParam).compose(RxSchedulers.ioToMainTransformer()).subscribe(ReportObserver())
    }
}
