/*
 * Fetches anchor task data on an io thread and passes it to an AnchorTaskView on the main thread.
 * Both loaders end in onAnchorTaskLoaded, with success true and a null message. A non-200 state or
 * null data shows the response msg as a toast, and a request error shows a fixed retry toast.
 */
package app.live.ui

import api.ApiClient
import cn.galvivo.modules.live_trtc.bean.LiveAnchorTaskBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.ToastUtil
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AnchorTaskPresenter(var view: AnchorTaskView?) {

    /**
     * Clears the view so later responses skip the view callback. Their toasts still appear,
     * because the Disposable is never kept and the requests are not cancelled.
     */
    fun detachView() {
        view = null
    }




    fun loadAnchorTask() {
        ApiClient.getInstance().orCreateApiService.getAnchorTask()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<LiveAnchorTaskBean>> {
                    override fun onSuccess(t: BaseResponse<LiveAnchorTaskBean>) {
                        val data = t.data
                        if (t.state == 200 && data != null) {
                            view?.onAnchorTaskLoaded(true, data, null)
                        } else {
                            ToastUtil.showShortToast(t.msg)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {}
                    override fun onError(e: Throwable) {
                        ToastUtil.showShortToast("请求失败，请重试")
                    }
                })
    }



    /**
     * Handles the result the same way as loadAnchorTask but calls getAnchorTaskStatus. Both use
     * one callback, so the view cannot tell which request answered.
     */
    fun loadAnchorTaskStatus() {
        ApiClient.getInstance().orCreateApiService.getAnchorTaskStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<LiveAnchorTaskBean>> {
                    override fun onSuccess(t: BaseResponse<LiveAnchorTaskBean>) {
                        val data = t.data
                        if (t.state == 200 && data != null) {
                            view?.onAnchorTaskLoaded(true, data, null)
                        } else {
                            ToastUtil.showShortToast(t.msg)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {}
                    override fun onError(e: Throwable) {
                        ToastUtil.showShortToast("请求失败，请重试")
                    }
                })
    }


}
