/*
 * Loads one user's profile and hands it to an attached UserInfoView. The query always carries kind
 * and adds anchor_id only when hostId is non-empty. The request runs on the io scheduler and
 * returns on the Android main thread. A 200 state with data reaches the view; any other reply or
 * an error only shows a toast.
 */
package app.live.ui

import android.text.TextUtils
import api.ApiClient
import cn.galvivo.bean.ColorUserInfo
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.ToastUtil
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class UserInfoPresenter(
    @JvmField var view: UserInfoView?
) {
    fun loadUserInfo(userId: String, kind: String, hostId: String) {
        val queryMap = HashMap<String, String>()
        queryMap["kind"] = kind
        // With an empty hostId only kind is sent, while hostId "12" also adds anchor_id=12.
        if (!TextUtils.isEmpty(hostId)) {
            queryMap["anchor_id"] = hostId
        }
        ApiClient.getInstance().apiService.getUserInfo(userId, queryMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<ColorUserInfo>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onSuccess(response: BaseResponse<ColorUserInfo>) {
                    if (response.state == 200 && response.data != null) {
                        view?.onUserInfoLoaded(true, response.data!!)
                    } else {
                        ToastUtil.showShortToast(response.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showShortToast("请求失败，请重试")
                }
            })
    }

    fun getView(): UserInfoView? = view
}
