/*
 * Fetches creation recommendations for one category through the shared API service and passes the
 * result, or a fixed failure string, to the CreateView.
 */
package app.create.presenter

import api.ApiClient
import ads.CreatePresenter
import ads.CreateView
import cn.galvivo.net.retrofit.ResponseTransformer
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.main.model.bean.Create2Bean

import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

class CreateClassPresenter(view: CreateView): CreatePresenter {

    private val mView: CreateView = view

    override fun loadVideoList(category_id: Int, theme_count: Int, video_count: Int, author_count: Int): Disposable {


        // The four counts are forwarded unchanged, and ResponseTransformer is the only transformer
        // composed before subscribing. The returned Disposable lets the caller stop the view
        // callbacks.
        val subscriber = ApiClient.getInstance().orCreateApiService.getCreationRecommend(category_id, theme_count, video_count, author_count)
            .compose(ResponseTransformer<Create2Bean>())
            .subscribeWith(object : DisposableObserver<Create2Bean>() {
                override fun onComplete() {

                }

                override fun onError(e: Throwable) {
                    // Every error maps to the same apply_fail string, and the Throwable is
                    // discarded.
                    mView.showFailureView(MyApplication.getToString(R.string.apply_fail))
                }

                override fun onNext(t: Create2Bean) {
                    mView.showSuccessView(t)
                }
            })

        return subscriber
    }
}
