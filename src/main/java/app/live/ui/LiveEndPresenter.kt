/*
 * Loads the end-of-live summary for a session and three variants of the income ranking, forwarding
 * results to a LiveEndView on the main thread. Each method treats state 200 with non-null data as
 * success, shows the server message otherwise, and shows a generic retry toast on network error.
 * All three ranking loads report through responseEndIncomeRank, so the view cannot tell which
 * endpoint answered. detachView nulls the view so late replies are dropped.
 */
package app.live.ui

import android.annotation.SuppressLint

import api.ApiClient
import cn.galvivo.modules.live_trtc.bean.LiveEndInfo
import cn.galvivo.modules.live_trtc.bean.LiveIncomeBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.ToastUtils2

import io.reactivex.Observer
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LiveEndPresenter(private var view: LiveEndView?) {

    /**
     * The value returned by subscribeWith is discarded, and this annotation keeps lint from
     * flagging that; the request therefore cannot be cancelled.
     */
    @SuppressLint("CheckResult")
    fun loadEndInfo(sessionId: Int) {
        // The session id goes to the API as a string, and the reply is consumed as a stream
        // through an Observer, so onNext runs for each emitted response and onComplete does
        // nothing.
        ApiClient.getInstance().orCreateApiService.getLiveEndInfo(sessionId.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : Observer<BaseResponse<LiveEndInfo>> {
                override fun onSubscribe(disposable: Disposable) {}

                override fun onNext(response: BaseResponse<LiveEndInfo>) {
                    if (response.state == 200 && response.data != null) {
                        view?.responseEndInfo(true, response.data!!)
                    } else {
                        ToastUtils2.showShortToast(response.msg)
                    }
                }

                override fun onError(throwable: Throwable) {
                    ToastUtils2.showShortToast("请求失败，请重试")
                }

                override fun onComplete() {}
            })
    }



    /**
     * For example, loadIncomeRank(3, 1, 20) passes section 3, page 1 and size 20 unchanged; a 200
     * reply with data goes to responseEndIncomeRank.
     */
    fun loadIncomeRank(sectionId: Int, page:Int, size:Int) {
        ApiClient.getInstance().orCreateApiService.getLiveIncomeRank(sectionId,page, size).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<LiveIncomeBean>> {
                override fun onSubscribe(disposable: Disposable) {

                }

                override fun onSuccess(t: BaseResponse<LiveIncomeBean>) {
                    if (t.state == 200 && t.data != null) {
                        view?.responseEndIncomeRank(true, t.data)
                    } else {
                        ToastUtils2.showShortToast(t.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtils2.showShortToast("请求失败，请重试")
                }
            })
    }
    /**
     * Uses the same handling as loadIncomeRank, against the paging endpoint.
     */
    fun loadIncomeRankPage(sectionId: Int, page:Int, size:Int) {
        ApiClient.getInstance().orCreateApiService.getLiveIncomeRankPage(sectionId,page, size).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<LiveIncomeBean>> {
                override fun onSubscribe(disposable: Disposable) {

                }

                override fun onSuccess(t: BaseResponse<LiveIncomeBean>) {
                    if (t.state == 200 && t.data != null) {
                        view?.responseEndIncomeRank(true, t.data)
                    } else {
                        ToastUtils2.showShortToast(t.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtils2.showShortToast("请求失败，请重试")
                }
            })
    }

    /**
     * Uses the same handling again for the summary endpoint; the presenter stores none of these
     * results, so each reply simply goes to the view.
     */
    fun loadIncomeRankSummary(sectionId: Int, page:Int, size:Int) {
        ApiClient.getInstance().orCreateApiService.getLiveIncomeRankSummary(sectionId,page, size).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<LiveIncomeBean>> {
                override fun onSubscribe(disposable: Disposable) {

                }

                override fun onSuccess(t: BaseResponse<LiveIncomeBean>) {
                    if (t.state == 200 && t.data != null) {
                        view?.responseEndIncomeRank(true, t.data)
                    } else {
                        ToastUtils2.showShortToast(t.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtils2.showShortToast("请求失败，请重试")
                }
            })
    }

    /**
     * Failure toasts are unaffected by this, since ToastUtils2 does not go through the view.
     */
    fun detachView() {
        view = null
    }
}
