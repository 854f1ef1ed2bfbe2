/*
 * Searches members and sends invites as RxJava Singles on the service from `orCreateApiService`.
 * Each request runs on the io scheduler and its result is observed on the Android main thread, so
 * the view is called on the UI thread. Search shows data on state 200, shows a fixed error text
 * for other states, and shows the exception text on errors. Invite passes its caller's
 * `InviteCallback` to the view on success. Both requests report transport errors through
 * `showFailView`.
 */
package app.group.presenter

import api.ApiClient
import app.group.InviteCallback
import cn.galvivo.bean.SearchMemberBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import contract.MemberSearchPresenter
import contract.MemberSearchView
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.base.mvp.ViewDelegate

class GroupMemberPresenter(view: MemberSearchView) : ViewDelegate<MemberSearchView>(view), MemberSearchPresenter {

    override fun searchMembers(kind: String, text: String, seq: String, length: String, groupId: String) {
        // The service takes `text` before `kind`, which is the reverse of this method's parameter
        // order.
        ApiClient.getInstance().orCreateApiService.searchMembers(text, kind, seq, length, groupId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<BaseResponse<SearchMemberBean>> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onSuccess(resp: BaseResponse<SearchMemberBean>) {
                if (resp.state == 200) {
                    // `resp.data` is passed unchecked, so a 200 response with null data still
                    // reaches `showSuccessView`.
                    currentView?.showSuccessView(resp.data)
                } else {
                    currentView?.showFailView("get data error")
                }
            }

            override fun onError(e: Throwable) {
                currentView?.showFailView(e.toString())
            }
        })

    }

    override fun inviteMember(groupId: String, userId: String, listener: InviteCallback) {
        ApiClient.getInstance().orCreateApiService.inviteMember(groupId, userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<BaseResponse<EmptyResponse>> {
            override fun onSuccess(response: BaseResponse<EmptyResponse>) {
                if (response.state == 200) {
                    // The listener is not called here. It is handed to the view, which decides
                    // when to call it.
                    currentView?.showInviteSuccessView(listener)
                } else {
                    // On a non-200 state, the message comes from the payload's `error_msg`, not
                    // from `response.msg`. If there is no data or no `error_msg`, nothing is
                    // shown.
                    val body = response.data
                    if (body != null) {
                        if (body.error_msg != null) {
                            currentView?.showInviteFailMsg(body.error_msg!!)
                        }
                    }
                }
            }

            override fun onError(e: Throwable) {
                // A transport error on invite uses the search's `showFailView` rather than an
                // invite-specific method.
                currentView?.showFailView(e.toString())
            }

            override fun onSubscribe(d: Disposable) {

            }
        })


    }

    private val currentView: MemberSearchView?
        get() = view
}
