/*
 * Pages through a user's playback list through the model. Page 0 resets and fills the list; any
 * other page appends to it. The caller gets the Disposable for the chosen request.
 */
package cn.galvivo.mvp.presenter

import cn.galvivo.bean.UserDetailPlayBackEntity
import mvpcontract.UserDetailPlayBackModel
import mvpcontract.UserDetailPlayBackView
import mvpmodel.UserDetailPlayBackModelImpl
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

class UserDetailPlayBackPresenter (var mView:UserDetailPlayBackView,
                                       var mModel: UserDetailPlayBackModel = UserDetailPlayBackModelImpl()){
    //加载用户回放
    fun loadPlayBack(userId:Int,page : Int,pageSize : Int) :Disposable{
        // Page 0 calls beforeInitData and then showPlayBack, and a failure becomes a full error
        // view with a tip. For page 3, results go to appendPlayBack and a failure goes only to
        // afterLoadMoreError, leaving loaded items in place.
        if (page == 0) {
            mView.beforeInitData()
            return mModel.fetchPlayBack(userId,page, pageSize).subscribeWith(object : DisposableObserver<UserDetailPlayBackEntity>() {
                override fun onNext(t: UserDetailPlayBackEntity) {
                    mView.showPlayBack(t)
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                    mView.showErrorView()
                    mView.showTip("数据获取失败")
                }
            })
        } else {
            // The model is given the same page and pageSize on both paths; only the view callbacks
            // differ.
            return mModel.fetchPlayBack(userId,page, pageSize).subscribeWith(object : DisposableObserver<UserDetailPlayBackEntity>() {
                override fun onNext(t: UserDetailPlayBackEntity) {
                    mView.appendPlayBack(t)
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
