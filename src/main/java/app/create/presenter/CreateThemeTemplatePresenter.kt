/*
 * Requests one page of templates for a theme and class, with page and sort forwarded as given, and
 * hands the bean or a fixed failure string to the TemplateView.
 */
package app.create.presenter

import api.ApiClient
import ads.TemplateView
import cn.galvivo.net.retrofit.ResponseTransformer
import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.main.model.bean.CreateThemeTemplateBean

import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

/**
 * Unlike the other presenters here, it implements no presenter interface, so callers use
 * loadThemeTemplates directly.
 */
class CreateThemeTemplatePresenter(mView: TemplateView) {

    val mView: TemplateView = mView

    fun loadThemeTemplates(themeId: String, classId: String, page: Int, sort: Int): Disposable {
        val subscriber = ApiClient.getInstance().orCreateApiService.getThemeTemplates(themeId, classId, page, sort)
            .compose(ResponseTransformer<CreateThemeTemplateBean>())
            .subscribeWith(object : DisposableObserver<CreateThemeTemplateBean>() {
                override fun onComplete() {

                }

                override fun onError(e: Throwable) {
                    // The Throwable is ignored, and every failure shows the same apply_fail text.
                    mView.showFailureView(MyApplication.getToString(R.string.apply_fail))
                }

                override fun onNext(t: CreateThemeTemplateBean) {
                    mView.showSuccessView(t)
                }
            })
        return subscriber
    }
}
