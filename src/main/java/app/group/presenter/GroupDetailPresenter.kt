/*
 * Fetches a group's detail and submits a gift withdrawal through RxJava Singles. Each request runs
 * on the io scheduler and delivers its result on the Android main thread, so the view can be
 * updated directly. Both report errors through showResultMsg with a false flag.
 */
package app.group.presenter

import api.ApiClient
import app.base.mvp.ViewDelegate
import cn.galvivo.modules.group.model.bean.GroupDetailBean
import cn.galvivo.modules.group.model.bean.WithdrawInfo
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import contract.IGroupDetailPresenter
import contract.IGroupDetailView

class GroupDetailPresenter(view: IGroupDetailView) : ViewDelegate<IGroupDetailView>(view), IGroupDetailPresenter {

    override fun loadGroupDetail(groupId: String) {
        val call = ApiClient.getInstance().rxApiService.getGroupCardSingle(groupId)
        // subscribeOn moves the network call to the io scheduler; observeOn makes onSuccess and
        // onError run on the main thread, where the view methods are called.
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<GroupDetailBean>> {
                    override fun onSuccess(t: BaseResponse<GroupDetailBean>) {
                        // A response with no data is ignored, so the view gets no callback in
                        // that case.
                        if (t.data != null) {
                            view?.showSuccessView(t.data)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Every error reaching onError is shown as one fixed text with the failure
                        // flag, so the cause is not passed on.
                        view?.showResultMsg("net error", false)
                    }

                    override fun onSubscribe(d: Disposable) {

                    }
                })
    }

    override fun withdraw(withDraw: WithdrawInfo) {
        val call = ApiClient.getInstance().rxApiService.withdrawGroupGift(withDraw)
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<EmptyResponse>> {
                    override fun onSuccess(t: BaseResponse<EmptyResponse>) {
                        if (t.data != null) {
                            // A non-empty msg is shown with true. Otherwise a non-empty error_msg
                            // is shown with false. With neither, or with null data, the view gets
                            // no callback.
                            if (t.data.msg.isNullOrEmpty()) {
                                if (!t.data.error_msg.isNullOrEmpty()) {
                                    view?.showResultMsg(t.data.error_msg, false)
                                }
                            } else {
                                view?.showResultMsg(t.data.msg, true)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        view?.showResultMsg("net error", false)
                    }

                    override fun onSubscribe(d: Disposable) {

                    }
                })
    }
}
