/*
 * Loads a paged income ranking list and its detail for a section and hands each to an
 * IncomeRankView on the main thread. Both calls pass state 200 with non-null data to the view with
 * a null error code. Any other state shows the server message, and network errors show a generic
 * retry toast.
 */
package app.live.ui

import api.ApiClient
import cn.galvivo.modules.live_trtc.bean.LiveIncomeBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.ToastUtils2

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class IncomeRankPresenter(private var view: IncomeRankView?) {
    /**
     * The page and size values go to the server unchanged; the presenter keeps no paging state, so
     * the caller tracks which page comes next.
     */
    fun loadIncomeRankList(sectionId: Int, page: Int, size:Int) {
        ApiClient.getInstance().orCreateApiService.getIncomeRankList(sectionId, page, size).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<LiveIncomeBean>> {
                override fun onSubscribe(p0: Disposable) {
                }

                override fun onSuccess(t: BaseResponse<LiveIncomeBean>) {
                    if (t.state == 200 && t.data != null) {
                        view?.showIncomeRankList(true, t.data, null)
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
     * Follows the same flow as loadIncomeRankList against the detail endpoint, delivered through
     * showIncomeRankDetail.
     */
    fun loadIncomeRankDetail(sectionId: Int, page: Int, size:Int) {
        ApiClient.getInstance().orCreateApiService.getIncomeRankDetail(sectionId, page, size).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<LiveIncomeBean>> {
                override fun onSubscribe(p0: Disposable) {
                }

                override fun onSuccess(t: BaseResponse<LiveIncomeBean>) {
                    if (t.state == 200 && t.data != null) {
                        view?.showIncomeRankDetail(true, t.data, null)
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
     * After this, replies find view null and skip the callback, though failure toasts still show.
     */
    fun detachView() {
        view = null;
    }
}
