/*
 * Pages through a user's video list through the model. It separates the first page from later
 * ones, so that a first-page failure replaces the screen while a later failure only reports the
 * error.
 */
package cn.galvivo.mvp.presenter

import cn.galvivo.bean.UserDetailVideoEntity
import mvpcontract.UserDetailVideoModel
import mvpcontract.UserDetailVideoView
import mvpmodel.UserDetailVideoModelImpl
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

class UserDetailVideoPresenter(
    var mView: UserDetailVideoView,
    var mModel: UserDetailVideoModel = UserDetailVideoModelImpl()
) {
    //加载用户视频
    fun loadVideo(userId: Int, page: Int, pageSize: Int): Disposable {
        // Page 0 triggers beforeInitData, shows results with showVideo and, on error, shows the
        // error view plus a tip. A later page such as 4 appends through appendVideo and sends the
        // error to afterLoadMoreError instead.
        if (page == 0) {
            mView.beforeInitData()
            return mModel.fetchVideo(userId, page, pageSize)
                .subscribeWith(object : DisposableObserver<UserDetailVideoEntity>() {
                    override fun onNext(t: UserDetailVideoEntity) {
                        mView.showVideo(t)
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                        mView.showErrorView()
                        mView.showTip("数据获取失败")
                    }
                })
        } else {
            // The caller must keep and dispose the returned Disposable; it is not stored anywhere
            // here.
            return mModel.fetchVideo(userId, page, pageSize)
                .subscribeWith(object : DisposableObserver<UserDetailVideoEntity>() {
                    override fun onNext(t: UserDetailVideoEntity) {
                        mView.appendVideo(t)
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
