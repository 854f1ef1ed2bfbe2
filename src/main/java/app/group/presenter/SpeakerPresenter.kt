/*
 * Reads and updates a group's message-management settings as RxJava Singles on the io scheduler,
 * with results observed on the main thread. `loadForbiddenInfo` fetches the current settings.
 * `updateSpeaker` submits a `ManagerSpeakerInfo` and reports the outcome. Neither call changes
 * presenter state. Both send feedback only through `ForbiddenView`.
 */
package app.group.presenter

import api.ApiClient
import cn.galvivo.modules.group.model.bean.ManagerForbiddenBean
import cn.galvivo.modules.group.model.bean.ManagerSpeakerInfo
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import contract.ForbiddenView
import contract.ManagerSpeakPresenter
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.base.mvp.ViewDelegate

class SpeakerPresenter(view: ForbiddenView) : ViewDelegate<ForbiddenView>(view), ManagerSpeakPresenter {
    /**
     * `forbid` is not sent to the server. It only tells `showForbiddenSuccess` which state
     * succeeded. `shouldShowDialog` picks between that call and a fixed success text shown through
     * `showForbiddenResult`.
     */
    override fun updateSpeaker(groupId: String, speakerInfo: ManagerSpeakerInfo, forbid: Boolean, shouldShowDialog: Boolean) {
        ApiClient.getInstance().orCreateApiService.editMessageManagement(groupId, speakerInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<BaseResponse<EmptyResponse>> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onSuccess(response: BaseResponse<EmptyResponse>) {
                if (response.state == 200) {
                    if (shouldShowDialog) {
                        currentView?.showForbiddenSuccess(forbid)
                    } else {
                        currentView?.showForbiddenResult("操作成功")
                    }
                } else {
                    // On a non-200 state, only a non-empty `error_msg` from the payload is shown.
                    // A null payload or an empty message gives no feedback.
                    val body = response.data
                    if (body != null && !body.error_msg.isNullOrEmpty()) {
                        currentView?.showForbiddenResult(body.error_msg!!)
                    }
                }
            }

            override fun onError(e: Throwable) {
                // Every transport or parsing error shows the same fixed failure text, whatever the
                // cause.
                currentView?.showForbiddenResult("操作失败")
            }
        })

    }

    override fun loadForbiddenInfo(groupId: String) {
        ApiClient.getInstance().orCreateApiService.getMessageManagementInfo(groupId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<BaseResponse<ManagerForbiddenBean>> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onSuccess(resp: BaseResponse<ManagerForbiddenBean>) {
                // The state is not checked here. Any non-null data is shown, even with a non-200
                // state. Without data, the server `msg` is shown if present.
                if (resp.data != null) {
                    currentView?.showForbiddenData(resp.data!!)
                } else if (resp.msg != null) {
                    currentView?.showForbiddenResult(resp.msg!!)
                }
            }

            // Errors while loading give the view no callback, so it keeps whatever it showed
            // before.
            override fun onError(e: Throwable) {

            }
        })

    }

    private val currentView: ForbiddenView?
        get() = view
}
