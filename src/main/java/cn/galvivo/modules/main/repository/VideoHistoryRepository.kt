/*
 * Wraps two history-play requests, fetching the play pop-up data and sending the play notice, and
 * runs both on the IO scheduler with results on the main thread. Every subscription goes into one
 * shared CompositeDisposable, so clearAndDispose cancels whatever is still pending from either
 * method. Once clearAndDispose has run, the composite stays disposed, so later calls are cancelled
 * as soon as they subscribe and never reach their observers.
 */
package cn.galvivo.modules.main.repository

import ads.VideoHistoryCallback
import api.ApiClient
import cn.galvivo.util.ToastUtils2
import cn.galvivo.modules.main.model.bean.VideoHistoryPlayBean
import cn.galvivo.modules.main.model.bean.VideoHistoryPlaySendIm
import cn.galvivo.network.bean.BaseResponse
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class VideoHistoryRepository {

    /**
     * Shared by both requests, so it holds every subscription this instance has started.
     */
    private val disposables = CompositeDisposable()

    fun fetchVideoHistory(historyId: Int, callback: VideoHistoryCallback) {
        ApiClient.getInstance()
            .orCreateApiService
            .getHistoryPlayPopMessage(historyId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<VideoHistoryPlayBean>> {
                override fun onSuccess(response: BaseResponse<VideoHistoryPlayBean>) {
                    if (response.state == 200) {
                        // Only a 200 state with non-null data reaches the callback, so any other
                        // state produces no callback at all.
                        response.data?.let { callback.onSuccess(it) }
                    }
                }

                override fun onError(e: Throwable) {
                    // A null exception message arrives at the callback as the text "null", because
                    // Kotlin's toString works on a null receiver.
                    callback.onError(e.message.toString())
                    ToastUtils2.showShortToast("获取视频信息失败，请重试")
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    fun sendVideoHistoryNotice(historyId:Int) {
        ApiClient.getInstance()
            .orCreateApiService
            .sendHistoryPlayMessage(historyId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<VideoHistoryPlaySendIm>> {
                // The response is ignored, so success has no visible effect.
                override fun onSuccess(sendImBaseResponse: BaseResponse<VideoHistoryPlaySendIm>) {
                }

                override fun onError(e: Throwable) {
                    ToastUtils2.showShortToast("发送通知失败，请重试")
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    /**
     * Clearing cancels pending requests, and disposing then makes any later add cancel its
     * disposable at once.
     */
    fun clearAndDispose() {
        disposables.clear()
        disposables.dispose()
    }
}
