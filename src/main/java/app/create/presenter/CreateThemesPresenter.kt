/*
 * Loads one page of themes for a category and reports the bean, or the apply_fail string on any
 * error, to the ThemesView.
 */
package app.create.presenter

import api.ApiClient
import ads.ThemesPresenter
import ads.ThemesView
import app.network.RxSchedulerTransformer
import cn.galvivo.net.retrofit.ResponseTransformer
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.main.model.bean.CreateThemesBean

import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

class CreateThemesPresenter(view: ThemesView) : ThemesPresenter {

    val mView: ThemesView = view

    override fun loadThemes(cat_id: Int, page: Int): Disposable {
        // The response goes through ResponseTransformer and then RxSchedulerTransformer before the
        // observer. Disposing the returned Disposable stops further view calls.
        val subscriber = ApiClient.getInstance().orCreateApiService.getCreateThemes(cat_id, page)
            .compose(ResponseTransformer())
            .compose(RxSchedulerTransformer<CreateThemesBean>())
            .subscribeWith(object : DisposableObserver<CreateThemesBean>() {
            // Completion needs no handling because the result is delivered in onNext.
            override fun onComplete() {}

            override fun onNext(t: CreateThemesBean) {
                mView.showSuccessView(t)
            }

            override fun onError(e: Throwable) {
                mView.showFailureView(MyApplication.getToString(R.string.apply_fail))
            }
            })

        return subscriber
    }
}
