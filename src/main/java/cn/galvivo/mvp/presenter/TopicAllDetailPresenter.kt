/*
 * Loads a topic's detail header through the model. It shows a loading view first, then hands each
 * emitted entity to showSuccessView. On failure it shows the error view plus a tip. The returned
 * Disposable lets the caller cancel the request.
 */
package cn.galvivo.mvp.presenter

import cn.galvivo.bean.TopicAllDetailHeadEntity
import mvpcontract.TopicAllDetailModel
import mvpcontract.TopicAllDetailView
import mvpmodel.TopicAllDetailModelImpl
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

/**
 * mView may be null. While it is, every view call is skipped, but the request still runs.
 */
class TopicAllDetailPresenter(
    var mView: TopicAllDetailView? = null,
    var mModel: TopicAllDetailModel = TopicAllDetailModelImpl()
) {
    fun loadTopicDetail(topicId: String): Disposable {
        mView?.showLoadingView()
        return mModel.getData(topicId)
            .subscribeWith(object : DisposableObserver<TopicAllDetailHeadEntity>() {
                override fun onNext(t: TopicAllDetailHeadEntity) {
                    mView?.showSuccessView(t)
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                    mView?.showErrorView()
                    mView?.showTip("数据获取失败")
                }
            })
    }
}
