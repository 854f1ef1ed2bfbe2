/*
 * Loads one page of hat draw records and passes it to a HatDrawRecordView on the main thread. Only
 * state 200 reaches the view, with success true and data that may still be null. Every other state
 * and any request error is dropped without notice.
 */
package app.live.ui

import api.ApiClient
import cn.galvivo.modules.live_trtc.bean.LiveHatDrawRecordBean
import cn.galvivo.network.bean.BaseResponse
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class HatDrawRecordPresenter(var view: HatDrawRecordView?) {

    /**
     * The page number goes to the API as given, and this presenter sends no page size.
     */
    fun loadDrawRecords(page: Int) {
        ApiClient.getInstance().orCreateApiService.getHatDrawRecords(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<LiveHatDrawRecordBean>> {
                    override fun onSuccess(t: BaseResponse<LiveHatDrawRecordBean>) {
                        when (t.state) {
                            200 -> view?.showDrawRecords(true, t.data)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {}
                    override fun onError(e: Throwable) {}
                })
    }
}
