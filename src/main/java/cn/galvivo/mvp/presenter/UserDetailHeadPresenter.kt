/*
 * Loads a user's profile header. It shows a loading view, then either shows each emitted entity
 * through showSuccessView or, on failure, shows the error view with a tip. The returned Disposable
 * belongs to the caller, who must dispose it to stop a pending request.
 */
package cn.galvivo.mvp.presenter

import cn.galvivo.bean.UserDetailHeadEntity
import mvpcontract.UserDetailHeadModel
import mvpcontract.UserDetailHeadView
import mvpmodel.UserDetailHeadModelImpl
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

class UserDetailHeadPresenter(
    var mView: UserDetailHeadView,
    var mModel: UserDetailHeadModel = UserDetailHeadModelImpl()
) {
    //加载用户头部
    fun loadUserHead(userId: Int): Disposable {
        // The loading view goes up before subscribing, so it is visible even if the result arrives
        // at once.
        mView.showLoadingView()
        return mModel.getData(userId)
            .subscribeWith(object : DisposableObserver<UserDetailHeadEntity>() {
                override fun onNext(t: UserDetailHeadEntity) {
                    mView.showSuccessView(t)
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                    mView.showErrorView()
                    mView.showTip("数据获取失败")
                }
            })
    }
}
