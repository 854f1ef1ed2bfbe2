/*
 * Sends body-photo requests through the repository and turns each single response into one call on
 * the view. Both methods subscribe on the IO scheduler, and also observe on it, so the view
 * callbacks run on an IO thread. A response is accepted only when data is present and the envelope
 * state is 200. The payload state then decides the action: 1 passes temp_id to checkState, 3
 * passes the payload to showUploadResult, and any other value shows msg as an error. The returned
 * Disposable lets the caller cancel the request.
 */
package splitbody

import cn.galvivo.modules.split_body.bean.SplitBodyUploadImgResponse
import cn.galvivo.modules.split_body.bean.UploadImageBean
import cn.galvivo.network.bean.BaseResponse
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import app.splitbody2.SplitBodyUploadView
import app.splitbody3.SplitBodyUploadRepository

class SplitBodyUploadPresenter(mView: SplitBodyUploadView) {

    var view: SplitBodyUploadView = mView
    var repository: SplitBodyUploadRepository = SplitBodyUploadRepository()

    /**
     * Asks the check endpoint about a temp id. Unlike uploadImage, state 1 goes straight to
     * checkState without calling showLoadingView first.
     */
    fun checkUploadState(tempId: String): Disposable {
        return repository.fetchBodyPhotoCheck(tempId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribeWith(object : DisposableObserver<BaseResponse<SplitBodyUploadImgResponse>>() {
                    override fun onError(e: Throwable) {
                        // A throwable with no message produces an empty error text.
                        view.showErrorView(e.message ?: "")
                    }

                    override fun onComplete() {
                    }

                    override fun onNext(baseResponse: BaseResponse<SplitBodyUploadImgResponse>) {
                        var data = baseResponse.data
                        // A null payload counts as a failure whatever the envelope state is, and
                        // msg is shown.
                        if (data == null) {
                            view.showErrorView(baseResponse.msg)
                        } else {
                            // For example, state 200 with data.state 3 goes to showUploadResult,
                            // but state 500 with data present still shows msg.
                            if (baseResponse.state == 200) {
                                when (data.state) {
                                    1 -> view.checkState(data.temp_id)
                                    3 -> view.showUploadResult(data)
                                    else -> view.showErrorView(baseResponse.msg)
                                }
                            } else {
                                view.showErrorView(baseResponse.msg)
                            }
                        }
                    }
                })
    }

    fun uploadImage(uploadImageBean: UploadImageBean): Disposable {
        return repository.uploadBodyImage(uploadImageBean)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribeWith(object : DisposableObserver<BaseResponse<SplitBodyUploadImgResponse>>() {
                    override fun onError(e: Throwable) {
                        view.showErrorView(e.message ?: "")
                    }

                    override fun onComplete() {
                    }

                    override fun onNext(baseResponse: BaseResponse<SplitBodyUploadImgResponse>) {
                        var data = baseResponse.data
                        if (data == null) {
                            view.showErrorView(baseResponse.msg)
                        } else {
                            if (baseResponse.state == 200) {
                                when (data.state) {
                                    1 -> {
                                        // The loading view is shown before the view is asked to
                                        // check the returned temp_id.
                                        view.showLoadingView()
                                        view.checkState(data.temp_id)
                                    }
                                    3 -> view.showUploadResult(data)
                                    else -> view.showErrorView(baseResponse.msg)
                                }
                            } else {
                                view.showErrorView(baseResponse.msg)
                            }
                        }
                    }
                })
    }

}
