/*
 * Loads one page of creation rankings for a video and reports the bean, or a fixed failure string,
 * to the RankView.
 */
package app.create.presenter

import api.ApiClient
import ads.RankPresenter
import ads.RankView
import app.network.RxSchedulerTransformer
import cn.galvivo.net.retrofit.ResponseTransformer
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.main.model.bean.CreateRankBean

import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

class CreateRankPresenter(view: RankView) : RankPresenter {

    val mView: RankView = view

    override fun loadRank(videoId: String, page: Int, sort: Int): Disposable {
        // Responses pass through ResponseTransformer and then RxSchedulerTransformer, in that
        // order, before reaching the observer. The caller keeps the returned Disposable.
        val subscriber = ApiClient.getInstance().orCreateApiService.getCreateRank(videoId, page, sort)
            .compose(ResponseTransformer())
            .compose(RxSchedulerTransformer<CreateRankBean>())
            .subscribeWith(object : DisposableObserver<CreateRankBean>() {
                override fun onComplete() {

                }

                override fun onError(e: Throwable) {
                    // Errors lose their detail: the view always gets the apply_fail string.
                    mView.showFailureView(MyApplication.getToString(R.string.apply_fail))
                }

                override fun onNext(t: CreateRankBean) {
                    mView.showSuccessView(t)
                }
            })

        return subscriber
    }
}
