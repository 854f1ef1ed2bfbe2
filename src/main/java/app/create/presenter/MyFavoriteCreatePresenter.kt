/*
 * Fetches a page of favorite creations, count items per request, and passes the bean or a fixed
 * failure string to the CollectionView.
 */
package app.create.presenter

import api.ApiClient
import ads.CollectionPresenter
import ads.CollectionView
import app.network.RxSchedulerTransformer
import cn.galvivo.net.retrofit.ResponseTransformer
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.main.mvp.contract.MyFavoriteCreateBean

import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

class MyFavoriteCreatePresenter(view: CollectionView) : CollectionPresenter {

    val mView: CollectionView = view

    override fun loadFavorites(page: Int, count: Int): Disposable {

        // page and count go straight to getMyFavoriteCreates. The chain composes
        // ResponseTransformer before RxSchedulerTransformer, and the Disposable is returned for
        // the caller to clear.
        val subscriber = ApiClient.getInstance().orCreateApiService.getMyFavoriteCreates(page, count)
            .compose(ResponseTransformer())
            .compose(RxSchedulerTransformer<MyFavoriteCreateBean>())
            .subscribeWith(object : DisposableObserver<MyFavoriteCreateBean>() {
                override fun onComplete() {

                }

                override fun onError(e: Throwable) {
                    // Any error, whatever its cause, shows the same apply_fail string.
                    mView.showFailureView(MyApplication.getToString(R.string.apply_fail))
                }

                override fun onNext(t: MyFavoriteCreateBean) {
                    mView.showSuccessView(t)
                }
            })

        return subscriber
    }
}
