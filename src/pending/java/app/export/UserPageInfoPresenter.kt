/*
 * Loads one user's page info by uid and forwards it to the view. Unlike the feed presenter, the
 * stream goes only through RxSchedulerTransformer, since the API call already emits
 * MaterialUserPageInfoBean. The caller receives the returned observer as a Disposable.
 */
package app.export

import api.ApiClient
import app.material.view.MaterialDataRequester
import app.material.view.UserPageView
import app.network.RxSchedulerTransformer
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.main.model.bean.MaterialUserPageInfoBean
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

class UserPageInfoPresenter(val view: UserPageView) : MaterialDataRequester {
    override fun getData(uid: Int): Disposable {
        return ApiClient.getInstance().orCreateApiService.getMaterialUserPageInfo(uid)
            .compose(RxSchedulerTransformer())
            .subscribeWith(object : DisposableObserver<MaterialUserPageInfoBean>() {
                override fun onNext(data: MaterialUserPageInfoBean) {
                    view.showSuccessView(data)
                }

                override fun onError(e: Throwable) {
                    // Any error shows the fixed apply_fail string, and the throwable is dropped.
                    view.showFailureView(MyApplication.getToString(R.string.apply_fail))
                }

                override fun onComplete() {
                }
            })
    }
}
