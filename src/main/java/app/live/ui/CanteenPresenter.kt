/*
 * Loads canteen items, box offers and the bill, and runs item and box exchanges for one canteen,
 * pushing results to a CanteenView on the main thread. Load calls update the view only when state
 * is 200; other states and network errors are ignored silently. Exchange calls toast the outcome
 * and, on success, reload the list the exchange changed, so the view refreshes through showBoxes
 * or showCanteen.
 */
package app.live.ui

import api.ApiClient
import cn.galvivo.modules.live_trtc.bean.LiveCanteenBean
import cn.galvivo.modules.live_trtc.bean.LiveCanteenBillBean
import cn.galvivo.modules.live_trtc.bean.LiveCanteenBoxBean
import cn.galvivo.modules.live_trtc.bean.LiveCanteenResult
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.ToastUtils2

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The internal constructor limits creation to this module; canteenId is copied into a property by
 * the init block and sent with both exchange requests.
 */
class CanteenPresenter internal constructor(private var view: CanteenView?, canteenId: Int) {
    val canteenId: Int
    fun loadCanteen() {
        ApiClient.getInstance().orCreateApiService.getCanteen().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<LiveCanteenBean>> {
                override fun onSubscribe(disposable: Disposable) {}

                override fun onSuccess(response: BaseResponse<LiveCanteenBean>) {
                    if (response.state == 200) {
                        // Copying the property into a local gives the null-safe call a stable
                        // reference; data is passed on even if null, which showCanteen accepts.
                        val view = view
                        view?.showCanteen(true, response.data)
                    }
                }

                override fun onError(e: Throwable) {}
            })
    }

    fun loadBoxes() {
        ApiClient.getInstance().orCreateApiService.getCanteenBoxes().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<LiveCanteenBoxBean>> {
                override fun onSubscribe(disposable: Disposable) {}

                override fun onSuccess(response: BaseResponse<LiveCanteenBoxBean>) {
                    if (response.state == 200) {
                        val view = view
                        view?.showBoxes(true, response.data)
                    }
                }

                override fun onError(e: Throwable) {}
            })
    }

    /**
     * For example, exchangeBox(5, 2) sends box 5, quantity 2 and the stored canteenId; on state
     * 200 it toasts success and calls loadBoxes, whose reply reaches showBoxes.
     */
    fun exchangeBox(boxId: Int, number: Int) {
        ApiClient.getInstance().orCreateApiService.exchangeCanteenBox(boxId, number, canteenId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<LiveCanteenResult>> {
                override fun onSubscribe(disposable: Disposable) {}

                override fun onSuccess(response: BaseResponse<LiveCanteenResult>) {
                    if (response.state == 200) {
                        ToastUtils2.showShortToast("兑换成功")
                        loadBoxes()
                    } else {
                        ToastUtils2.showShortToast(response.msg)
                    }
                }

                // Network errors here produce no toast, unlike server-side rejections, which show
                // response.msg.
                override fun onError(e: Throwable) {}
            })
    }

    fun exchangeItem(itemId: Int) {
        ApiClient.getInstance().orCreateApiService.exchangeCanteenItem(itemId, canteenId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<LiveCanteenResult>> {
                override fun onSubscribe(disposable: Disposable) {}

                override fun onSuccess(response: BaseResponse<LiveCanteenResult>) {
                    if (response.state == 200) {
                        ToastUtils2.showShortToast("兑换成功")
                        // An item exchange reloads the canteen list, not the boxes, so only
                        // showCanteen is called again.
                        loadCanteen()
                    } else {
                        ToastUtils2.showShortToast(response.msg)
                    }
                }

                override fun onError(e: Throwable) {}
            })
    }

    fun loadBill() {
        ApiClient.getInstance().orCreateApiService.getCanteenBill().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<LiveCanteenBillBean>> {
                override fun onSubscribe(disposable: Disposable) {}

                // The bill follows the same rule as the other loads: only state 200 reaches
                // showBill.
                override fun onSuccess(t: BaseResponse<LiveCanteenBillBean>) {
                    if (t.state == 200) {
                        val view = view
                        view?.showBill(true, t.data)
                    }
                }

                override fun onError(e: Throwable) {}
            })
    }

    /**
     * Runs during construction, so canteenId is set before any exchange call can read it.
     */
    init {
        this.canteenId = canteenId
    }
}
