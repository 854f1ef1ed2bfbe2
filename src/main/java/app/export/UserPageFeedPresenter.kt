/*
 * Requests one page of a user's material feed and forwards it to the view. fetchFeed passes its
 * five arguments straight to the API call and runs the stream through ResponseTransformer, then
 * RxSchedulerTransformer. It returns the observer as a Disposable so the caller can cancel it.
 */
package app.export

import api.ApiClient
import app.material.view.MaterialFeedRequester
import app.material.view.UserFeedView
import app.network.RxSchedulerTransformer
import cn.galvivo.net.retrofit.ResponseTransformer
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.main.model.bean.MaterialUserPageFeedBean
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

class UserPageFeedPresenter(val view: UserFeedView) : MaterialFeedRequester {
    override fun fetchFeed(type: Int, page: Int, pageSize: Int, orderBy: Int, parent: String): Disposable {
        return ApiClient.getInstance().orCreateApiService.getMaterialUserPageFeedsRx(type, page, pageSize, orderBy,parent)
            .compose(ResponseTransformer())
            .compose(RxSchedulerTransformer())
            .subscribeWith(object : DisposableObserver<MaterialUserPageFeedBean>() {
                override fun onNext(data: MaterialUserPageFeedBean) {
                    view.showFeed(data)
                }

                override fun onError(e: Throwable) {
                    // Every error shows the same apply_fail string resource, and the throwable
                    // itself is neither shown nor logged.
                    view.showFailureView(MyApplication.getToString(R.string.apply_fail))
                }

                override fun onComplete() {
                }
            })
    }
}
