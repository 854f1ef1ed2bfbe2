/*
 * Pages through a topic's list for a given type through the model. It picks between a first-load
 * path and a load-more path by page number, and returns the subscription's Disposable so the
 * caller can cancel it.
 */
package cn.galvivo.mvp.presenter

import cn.galvivo.bean.TopicAllFragEntity
import mvpcontract.TopicAllFragModel
import mvpcontract.TopicAllFragView
import mvpmodel.TopicAllFragModelImpl
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

class TopicAllFragPresenter(
    var mView: TopicAllFragView,
    var mModel: TopicAllFragModel = TopicAllFragModelImpl()
) {
    //加载话题列表(动态)
    fun loadTopicList(topicId: String, type: String, page: Int, pageSize: Int): Disposable {
        // Page 0 counts as the first load. For example, page 0 calls beforeInitData, renders with
        // showData and, on failure, swaps the screen to the error view. Page 2 appends with
        // showMoreData and reports failure through afterLoadMoreError, so items already shown stay
        // visible.
        if (page == 0) {
            mView.beforeInitData()
            return mModel.fetchTopicList(topicId, type, page, pageSize)
                .subscribeWith(object : DisposableObserver<TopicAllFragEntity>() {
                    override fun onNext(t: TopicAllFragEntity) {
                        mView.showData(t)
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                        mView.showErrorView()
                        mView.showTip("数据获取失败")
                    }
                })
        } else {
            return mModel.fetchTopicList(topicId, type, page, pageSize)
                .subscribeWith(object : DisposableObserver<TopicAllFragEntity>() {
                    override fun onNext(t: TopicAllFragEntity) {
                        mView.showMoreData(t)
                    }

                    override fun onComplete() {

                    }

                    override fun onError(e: Throwable) {
                        mView.afterLoadMoreError(e)
                    }
                })
        }
    }
}
