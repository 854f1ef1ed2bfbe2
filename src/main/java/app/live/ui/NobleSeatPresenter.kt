/*
 * Loads a page of noble seats for a room, plus the user's rebate diamonds, and delivers each to a
 * NobleSeatView on the main thread. Only a 200 response with data reaches the view, always with
 * success true. Other states toast their msg, and request errors toast a fixed retry message. The
 * view is held as non-null for the presenter's whole lifetime.
 */
package app.live.ui

import api.ApiClient
import cn.galvivo.modules.live_trtc.bean.LiveNobleRebateDiamondBean
import cn.galvivo.modules.live_trtc.bean.LiveNobleSeatListBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.ToastUtil
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NobleSeatPresenter(var view: NobleSeatView) {

    fun loadNobleSeats(roomId: Int, page: Int) {
        // The page size is fixed at 20 here; roomId and page go to the API as given.
        ApiClient.getInstance().orCreateApiService.getNobleSeats(roomId, page, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<LiveNobleSeatListBean>> {
                    override fun onSuccess(t: BaseResponse<LiveNobleSeatListBean>) {
                        val data = t.data
                        if (t.state == 200 && data != null) {
                            view.showNobleSeats(true, data)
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
     * Same endpoint and handling as NoblePresenter.loadNobleRebateDiamond, so both screens get
     * rebate data the same way.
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
