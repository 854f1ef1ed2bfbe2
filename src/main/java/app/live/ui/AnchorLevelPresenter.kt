/*
 * Fetches an anchor's level data for a user id and hands it to an AnchorLevelView. Both load
 * methods run the request on the IO scheduler and switch to the main thread. They share one
 * outcome rule: state 200 with data goes to the view, any other state shows the server message,
 * and a network error shows a generic retry toast. detachView drops the view so late responses are
 * ignored, while toasts still appear.
 */
package app.live.ui

import api.ApiClient
import cn.galvivo.modules.live_trtc.bean.LiveAnchorLevelBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.ToastUtils2

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AnchorLevelPresenter(private var view: AnchorLevelView?) {
    /**
     * Requests the history endpoint, but the view receives it through the same showAnchorLevel
     * callback as loadAnchorLevel, so it cannot tell which call produced the data.
     */
    fun loadAnchorLevelHistory(userId: Int) {
        ApiClient.getInstance().orCreateApiService.getAnchorLevelHistory(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<LiveAnchorLevelBean>> {
                // The Disposable is not kept, so an in-flight request cannot be cancelled; only
                // the null check on view stops delivery after detach.
                override fun onSubscribe(d: Disposable) {

                }

                override fun onSuccess(response: BaseResponse<LiveAnchorLevelBean>) {
                    if (response.state == 200 && response.data != null) {
                        view?.showAnchorLevel(true, response.data)
                    } else {
                        ToastUtils2.showShortToast(response.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtils2.showShortToast("请求失败，请重试")
                }
            })
    }
    fun loadAnchorLevel(userId: Int) {
        ApiClient.getInstance().orCreateApiService.getAnchorLevel(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<LiveAnchorLevelBean>> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onSuccess(response: BaseResponse<LiveAnchorLevelBean>) {
                 if (response.state == 200 && response.data != null) {
                     view?.showAnchorLevel(true, response.data)
                 } else {
                     ToastUtils2.showShortToast(response.msg)
                 }
                }

                override fun onError(e: Throwable) {
                    ToastUtils2.showShortToast("请求失败，请重试")
                }
            })
    }

    /**
     * The view is set only through the constructor, so once detached this presenter cannot serve
     * another screen and a new instance is needed.
     */
    fun detachView() {
        view = null;
    }
}
