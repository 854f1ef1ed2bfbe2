/*
 * Loads a cooperate project's info and its member list page by page and hands each result to the
 * view. Both calls pass cooperateId, status, page and pageSize straight through to the API
 * service, run the request on the io scheduler, deliver on the main thread, and bind the
 * subscription to scopeProvider with AutoDispose. Each result arrives only through a view
 * callback: true with the data on a 200 state, false with null otherwise.
 */
package cn.galvivo.modules.cooperate.presenter

import app.cooperate.ui.CooperateInfoView
import api.ApiClient
import cn.galvivo.modules.cooperate.bean.CooperateInfo
import cn.galvivo.modules.cooperate.bean.CooperateMemberListBean
import cn.galvivo.modules.cooperate.contract.CooperateInfoContract
import cn.galvivo.network.bean.BaseResponse
import com.uber.autodispose.AutoDispose
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CooperateInfoPresenter(view: CooperateInfoView)
    : CooperateInfoContract.Presenter(view) {
    /**
     * No state is kept between calls, so the caller must track which page and status it asked for
     * when the callback arrives.
     */
    override fun loadInfo(cooperateId: Int, status: Int, page: Int, pageSize: Int) {
        ApiClient.getInstance().orCreateApiService.getCooperateInfo(cooperateId, status, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : SingleObserver<BaseResponse<CooperateInfo>> {

                    // The disposable is not kept; disposal is left to AutoDispose.
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(response: BaseResponse<CooperateInfo>) {
                        // A non-200 state gives false with null, so the view cannot tell a server
                        // rejection from an error raised in onError.
                        if (response.state == 200) {
                            view.responseCooperateInfo(true, response.data)
                        } else {
                            view.responseCooperateInfo(false, null)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.responseCooperateInfo(false, null)
                    }
                })
    }

    override fun loadMemberList(cooperateId: Int, status: Int, page: Int, pageSize: Int) {
        // Same flow as loadInfo, but against the member endpoint and reporting through
        // responseCooperateMemberInfo.
        ApiClient.getInstance().orCreateApiService.getCooperateMembers(cooperateId, status, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : SingleObserver<BaseResponse<CooperateMemberListBean>> {

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(response: BaseResponse<CooperateMemberListBean>) {
                        if (response.state == 200) {
                            view.responseCooperateMemberInfo(true, response.data)
                        } else {
                            view.responseCooperateMemberInfo(false, null)
                        }
                    }

                    // An error is routed to responseCooperateMemberInfo too, with null data.
                    override fun onError(e: Throwable) {
                        view.responseCooperateMemberInfo(false, null)
                    }
                })
    }
}
