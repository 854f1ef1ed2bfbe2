/*
 * Loads report options for a fragment and submits a chosen reason. loadReportList merges
 * report_list and operation_list into one ReprotItem list for the view, or shows the error view.
 * submitReport shows loading and runs ServerApi.reportContentReason through ReportSubmitMapper. It
 * then hides loading, toasts any returned message and finishes the host. Both subscriptions are
 * registered through addDisposable.
 */
package cn.galvivo.modules.live_trtc.presenter

import app.base.mvp.RxPresenter
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.ReportBeanList
import cn.galvivo.modules.live_trtc.ui.fragment.LiveReportManagerFragment
import cn.galvivo.net.ServerApi
import cn.galvivo.net.ServerHandler
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function

class ReportPresenter : RxPresenter<LiveReportManagerFragment>() {
    fun loadReportList(paramModel: ParamModel) {
        ServerHandler.fetchReportOptions(paramModel.kind, paramModel.obId, paramModel.userId)
            .subscribe(object : Observer<ReportBeanList> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(data: ReportBeanList) {
                    // Report entries come first, then operation entries, each keeping its own
                    // order; every item starts unmarked.
                    val showReprotItems = ArrayList<ReprotItem>()

                    val report_list = data.report_list
                    if (ValidationUtils.isCollectionNotEmpty(report_list)) {
                        val isize = report_list!!.size
                        for (i in 0 until isize) {
                            val item = report_list[i]
                            val reportItem = ReprotItem()
                            reportItem.obj = item
                            reportItem.mark = false
                            reportItem.showDivider = false
                            showReprotItems.add(reportItem)
                        }
                    }

                    val operation_list = data.operation_list
                    if (ValidationUtils.isCollectionNotEmpty(operation_list)) {
                        val osize = operation_list!!.size
                        for (i in 0 until osize) {
                            val item = operation_list[i]

                            val reportItem = ReprotItem()
                            reportItem.obj = item
                            reportItem.mark = false
                            //只有第一个操作项显示分割线
                            if (i == 0) {
                                reportItem.showDivider = true
                            }
                            showReprotItems.add(reportItem)
                        }
                    }

                    // When both lists are null or empty, the view gets the error view instead of
                    // an empty list.
                    if (ValidationUtils.isCollectionNotEmpty(showReprotItems)) {
                        view?.showReportItems(showReprotItems)
                    } else {
                        view?.showErrorView()
                    }
                }

                // A failed fetch shows the same error view as an empty result.
                override fun onError(throwable: Throwable) {
                    view?.showErrorView()
                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Adapts the report request into an Rx map step. The incoming value is only cast and
     * converted; the request itself depends only on the constructor fields.
     */
    internal class ReportSubmitMapper(private val kind: String, private val id: String, private val reason: String, private val userId: String) : Function<Any, String> {
        @Throws(Exception::class)
        fun requestReport(integer: Int): String {
            val report = ServerApi.reportContentReason(kind, id, reason, userId)
            if (report != null) {
                return report
            }
            // A null reply is turned into an exception, which Rx routes to the subscriber's
            // onError.
            throw RuntimeException("server error")
        }

        @Throws(Exception::class)
        override fun apply(o: Any): String {
            // The cast throws ClassCastException for a non-Number upstream value; submitReport
            // emits 0, which passes the cast.
            return requestReport((o as Number).toInt())
        }
    }

    fun submitReport(kind: String, id: String, reason: String, userId: String) {
        view?.showLoading()
        // just(0) only triggers one emission, so the request runs inside the map step under
        // whatever scheduling ioToMainTransformer sets up.
        Observable.just(0)
            .map(ReportSubmitMapper(kind, id, reason, userId))
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(msg: String) {
                    view?.hideLoading()
                    // An empty message skips the toast, but the host is finished either way.
                    if (ValidationUtils.isStringNotEmpty(msg)) {
                        ToastUtils2.showShortToast(MyApplication.getAppContext(), msg)
                    }
                    view?.finishHost()
                }

                // On failure, loading is hidden but the host stays open and no message is shown.
                override fun onError(throwable: Throwable) {
                    view?.hideLoading()
                }

                override fun onComplete() {

                }
            })
    }
}
