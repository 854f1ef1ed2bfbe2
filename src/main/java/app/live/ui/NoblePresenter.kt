/*
 * Loads the noble list and the user's rebate diamonds and passes them to a NobleView on the main
 * thread. Only a 200 response with non-null data reaches the view, and always with success true.
 * Other states toast their msg, and request errors toast a fixed retry message. The view is a
 * non-null property with no detach, so a response that arrives after the screen closes still calls
 * into it.
 */
package app.live.ui

import api.ApiClient
import cn.galvivo.modules.live_trtc.bean.LiveNobleListBean
import cn.galvivo.modules.live_trtc.bean.LiveNobleRebateDiamondBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.ToastUtil
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NoblePresenter(var view: NobleView) {

    /**
     * refresh is not sent to the server; it is handed back unchanged so the view can tell a
     * refresh from another load.
     */
    fun loadNobleList(refresh: Boolean) {
        ApiClient.getInstance().orCreateApiService.getNobleList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<LiveNobleListBean>> {
                    override fun onSuccess(t: BaseResponse<LiveNobleListBean>) {
                        val data = t.data
                        if (t.state == 200 && data != null) {
                            view.responseLiveNobleList(true, data, refresh)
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
     * Uses the same request and handling as NobleSeatPresenter.loadNobleRebateDiamond.
     */
    fun loadNobleRebateDiamond() {
        ApiClient.getInstance().orCreateApiService.getNobleRebateDiamond()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<LiveNobleRebateDiamondBean>> {
                    override fun onSuccess(t: BaseResponse<LiveNobleRebateDiamondBean>) {
                        val data = t.data
                        if (t.state == 200 && data != null) {
                            view.responseNobleRebateDiamond(true, data)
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
