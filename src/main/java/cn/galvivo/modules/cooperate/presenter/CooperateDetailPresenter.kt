/*
 * Calls the cooperate API to fetch a project's detail, join it, or mark a message read, and
 * reports each outcome to the view. All three share one pipeline: the request runs on the io
 * scheduler, the result is observed on the Android main thread, and AutoDispose binds the
 * subscription to scopeProvider so it is disposed when that scope ends. A response counts as
 * success only when its state is 200, and results reach callers only through the view callbacks,
 * never as return values.
 */
package cn.galvivo.modules.cooperate.presenter

import app.cooperate.ui.CooperateDetailView
import api.ApiClient
import cn.galvivo.modules.cooperate.bean.CooperateDetailInfo
import cn.galvivo.modules.cooperate.bean.JoinCooperateRequstBody
import cn.galvivo.modules.cooperate.contract.CooperateDetailContract
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import com.uber.autodispose.AutoDispose
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CooperateDetailPresenter(view: CooperateDetailView)
    : CooperateDetailContract.Presenter(view) {
    override fun loadDetail(id: Int) {
        ApiClient.getInstance().orCreateApiService.getCooperateDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : SingleObserver<BaseResponse<CooperateDetailInfo>> {

                    // The disposable is not kept, so cancellation is left entirely to AutoDispose.
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(response: BaseResponse<CooperateDetailInfo>) {
                        // Any other state, such as 500, gives false with null data, the same as a
                        // network or parsing error in onError, so the view cannot tell them apart.
                        if (response.state == 200) {
                            view.responseCooperateData(true, response.data)
                        } else {
                            view.responseCooperateData(false, null)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.responseCooperateData(false, null)
                    }
                })
    }

    override fun joinCooperate(id: Int) {
        // The id is wrapped in a JoinCooperateRequstBody object before being sent.
        ApiClient.getInstance().orCreateApiService.joinCooperateProject(JoinCooperateRequstBody(id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : SingleObserver<BaseResponse<EmptyResponse>> {

                    override fun onSubscribe(d: Disposable) {
                    }

                    // A non-200 state (e.g. a full project) reports false with the server's
                    // message; a thrown error reports false, with an empty message.
                    override fun onSuccess(response: BaseResponse<EmptyResponse>) {
                        if (response.state == 200) {
                            view.responseJoinCooperate(true, response.msg)
                        } else {
                            view.responseJoinCooperate(false, response.msg)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.responseJoinCooperate(false, "")
                    }
                })
    }

    /**
     * Only a 200 state calls responseMessageRead with true; any other state makes no callback at
     * all, while a thrown error reports false.
     */
    override fun markMessageRead(id: Int) {
        ApiClient.getInstance().orCreateApiService.readCooperateMessage(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : SingleObserver<BaseResponse<EmptyResponse>> {

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(response: BaseResponse<EmptyResponse>) {
                        if (response.state == 200) {
                            view.responseMessageRead(true, response.msg)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.responseMessageRead(false, "")
                    }
                })
    }
}
