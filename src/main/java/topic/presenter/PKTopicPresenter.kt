/*
 * Loads the title data for one topic id and hands it to the view. getData shows the loading view
 * before subscribing. Each emitted entity goes to showSuccessView, and a failure is logged and
 * ends in the error view plus a tip.
 */
package topic.presenter

import cn.galvivo.modules.topic.bean.PKTopicTitleEntity
import cn.galvivo.util.LogUtil
import topic.contract.TopicTitleModel
import topic.contract.TopicView
import topic.model.TopicTitleModelImpl
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

class PKTopicPresenter constructor(var mView: TopicView, private var mModel: TopicTitleModel = TopicTitleModelImpl()) {

    fun getData(id: Int): Disposable {
        mView.showLoadingView()
        // The caller owns the returned Disposable and must dispose it to stop callbacks reaching a
        // view that is gone.
        return mModel.getData(id)
                .subscribeWith(object : DisposableObserver<PKTopicTitleEntity>() {
                    override fun onComplete() {

                    }

                    override fun onNext(t: PKTopicTitleEntity) {
                        mView.showSuccessView(t)
                    }

                    override fun onError(e: Throwable) {
                        LogUtil.logException(e)
                        mView.showErrorView()
                        mView.showTip("数据获取失败")
                    }
                })
    }

}
