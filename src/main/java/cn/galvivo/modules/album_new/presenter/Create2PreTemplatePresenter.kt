/*
 * Requests pre-template creation data for a class, demo and theme through the API service, then
 * passes the result to the view: the unwrapped bean on success, or a localized failure message on
 * any error.
 */
package cn.galvivo.modules.album_new.presenter

import app.template.PreTemplateCreateView
import cn.galvivo.net.retrofit.ResponseTransformer
import api.ApiClient
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.album_new.model.bean.Create2PreTemplateBean
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

class Create2PreTemplatePresenter(val mView: PreTemplateCreateView) {


    /**
     * The returned Disposable lets the caller stop callbacks to mView, for example when the screen
     * closes; results reach the view only through onNext and onError, because onComplete is empty.
     */
    fun getData(classId: String, demoId: String, themeId: String): Disposable {
        return ApiClient.getInstance().orCreateApiService
                .getCreateDemoRxList(classId, demoId, themeId)
                .compose(ResponseTransformer<Create2PreTemplateBean>())
                .subscribeWith(object : DisposableObserver<Create2PreTemplateBean>() {
                    override fun onNext(t: Create2PreTemplateBean) {
                        mView.showSuccessView(t)
                    }

                    override fun onComplete() {

                    }

                    override fun onError(e: Throwable) {
                        mView.showFailureView(MyApplication.getToString(R.string.apply_fail))
                    }
                })
    }
}
