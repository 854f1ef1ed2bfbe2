/*
 * Fetches a user's detail data for a user id and passes each emitted entity to showUserData. On
 * failure it shows the error view and a tip. Unlike the header presenter, it shows no loading view
 * before the request.
 */
package cn.galvivo.mvp.presenter

import cn.galvivo.bean.UserDetailDataEntity
import mvpcontract.DataView
import mvpcontract.UserDetailDataModel
import mvpmodel.UserDetailDataModelImpl
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

class UserDetailDataPresenter(
    var mView: DataView,
    var mModel: UserDetailDataModel = UserDetailDataModelImpl()
) {
    //获取用户数据
    fun loadUserData(userId: Int): Disposable {
        // Subscription happens immediately. Which thread the callbacks run on depends on the
        // Observable that getData returns.
        return mModel.getData(userId)
            .subscribeWith(object : DisposableObserver<UserDetailDataEntity>() {
                override fun onNext(t: UserDetailDataEntity) {
                    mView.showUserData(t)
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
