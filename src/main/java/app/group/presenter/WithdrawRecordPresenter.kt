/*
 * Loads one page of a group's gift withdrawal log as an RxJava Single on the io scheduler, with
 * the result observed on the main thread. `seq` and `count` are passed to the service unchanged as
 * the page position and size. The result goes to `WithdrawRecordView` either as data or as a fail
 * signal.
 */
package app.group.presenter

import api.ApiClient
import cn.galvivo.modules.group.model.bean.WithdrawRecordBean
import cn.galvivo.network.bean.BaseResponse
import contract.WithdrawRecordContract
import contract.WithdrawRecordView
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.base.mvp.ViewDelegate

class WithdrawRecordPresenter(view: WithdrawRecordView) : ViewDelegate<WithdrawRecordView>(view), WithdrawRecordContract {
    private val currentView: WithdrawRecordView?
        get() = view

    override fun loadWithdrawRecords(groupId: String, seq: Int, count: Int) {
        ApiClient.getInstance().orCreateApiService.getGroupGiftWithdrawLog(groupId, seq, count).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<BaseResponse<WithdrawRecordBean>> {
            override fun onSubscribe(d: Disposable) {

            }

            // Data decides first, and the state only matters when data is null. Non-null data is
            // shown even with a non-200 state. Null data with state 200 makes no call, while null
            // data with any other state, for example 500, shows the fail view.
            override fun onSuccess(response: BaseResponse<WithdrawRecordBean>) {
                if (response.data != null) {
                    currentView?.showSuccessView(response.data)
                } else {
                    if (response.state != 200) {
                        currentView?.showFailView()
                    }
                }
            }

            // Network and parsing errors show the fail view, which also ends a page load.
            override fun onError(e: Throwable) {
                currentView?.showFailView()
            }
        })

    }
}
