/*
 * Pages through a user's dynamic feed through the model. It branches on whether the page is the
 * first one and returns the Disposable of the subscription it starts.
 */
package cn.galvivo.mvp.presenter

import cn.galvivo.bean.UserDetailDynamicEntity
import mvpcontract.DynamicView
import mvpcontract.UserDetailDynamicModel
import mvpmodel.UserDetailDynamicModelImpl
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

class UserDetailDynamicPresenter(
    var mView: DynamicView,
    var mModel: UserDetailDynamicModel = UserDetailDynamicModelImpl()
) {
    //加载用户动态
    fun loadDynamic(userId: Int, page: Int, pageSize: Int): Disposable {
        // Page 0 is a fresh load: beforeInitData runs first, results replace the list through
        // showDynamic, and a failure switches to the error view and shows a tip. Any other page,
        // for example 1, appends through appendDynamic and reports failure to afterLoadMoreError,
        // so the list already shown stays on screen.
        if (page == 0) {
            mView.beforeInitData()
            return mModel.fetchDynamic(userId, page, pageSize)
                .subscribeWith(object : DisposableObserver<UserDetailDynamicEntity>() {
                    override fun onNext(t: UserDetailDynamicEntity) {
                        mView.showDynamic(t)
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                        mView.showErrorView()
                        mView.showTip("数据获取失败")
                    }
                })
        } else {
            // No beforeInitData here, so loading more does not reset what the view already
            // displays.
            return mModel.fetchDynamic(userId, page, pageSize)
                .subscribeWith(object : DisposableObserver<UserDetailDynamicEntity>() {
                    override fun onNext(t: UserDetailDynamicEntity) {
                        mView.appendDynamic(t)
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                        mView.afterLoadMoreError(e)
                    }
                })
        }
    }
}
