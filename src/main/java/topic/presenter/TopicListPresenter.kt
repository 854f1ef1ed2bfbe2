/*
 * Drives a paged topic list and a like toggle. Each method calls the model, subscribes an observer
 * that forwards results to the view, and returns the Disposable for the caller to keep and
 * dispose. A page value of "1" counts as a fresh load with loading and reset callbacks, while any
 * other page appends through the load-more callbacks. Every failure is logged; only list loads
 * also tell the view.
 */
package topic.presenter

import cn.galvivo.modules.topic.bean.PKTopicListEntity
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.LogUtil
import topic.contract.TopicListModel
import topic.contract.TopicListView
import topic.model.TopicListModelImpl
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

class TopicListPresenter constructor(var mView: TopicListView, private var mModel: TopicListModel = TopicListModelImpl()) {

    //喜欢或取消喜欢
    fun doLike(id: Int, item: PKTopicListEntity.Content, position: Int): Disposable {
        // An isLike of 0 picks like, and any other value, such as 1, picks unlike. In both cases
        // only the position reaches the view, so the view has to flip the item's state itself.
        return if (item.isLike == 0) mModel.like(id)
                        .subscribeWith(object : DisposableObserver<BaseResponse<Any>>() {
                            override fun onComplete() {

                            }

                            override fun onNext(t: BaseResponse<Any>) {
                                // A response whose state is not 200, such as 500, is dropped
                                // without any view update, the same as a network error.
                                if (t.state == 200)
                                    mView.onLikeChanged(position)
                            }

                            override fun onError(e: Throwable) {
                                LogUtil.logException(e)
                            }

                        })
                else mModel.unlike(id)
                .subscribeWith(object : DisposableObserver<BaseResponse<Any>>() {
                    override fun onComplete() {

                    }

                    override fun onNext(t: BaseResponse<Any>) {
                        if (t.state == 200)
                            mView.onLikeChanged(position)
                    }

                    override fun onError(e: Throwable) {
                        LogUtil.logException(e)
                    }

                })
    }

    /**
     * The caller's queryMap is changed in place: "type" is set to "hot" and stays there after the
     * call. The page must equal the string "1" to count as the first page, so a missing page
     * (null) or "01" takes the load-more branch.
     */
    fun loadHotTopics(id: Int, queryMap: HashMap<String, String>): Disposable {
        val page = queryMap["page"]
        queryMap["type"] = "hot"
        return if (page == "1") {
            mView.showLoadingView()
            // The view is reset before the request starts, so old items are cleared even if the
            // load then fails.
            mView.beforeInitData()
            mModel.getHotTopics(id, queryMap)
                    .subscribeWith(object : DisposableObserver<PKTopicListEntity>() {
                        override fun onComplete() {

                        }

                        override fun onNext(t: PKTopicListEntity) {
                            mView.onInitDataSuccess(t)
                        }

                        override fun onError(e: Throwable) {
                            LogUtil.logException(e)
                            // A first-page failure switches the whole screen to the error view,
                            // while a later page only reports through afterLoadMoreError.
                            mView.showErrorView()
                        }
                    })
        } else {
            mModel.getHotTopics(id, queryMap)
                    .subscribeWith(object : DisposableObserver<PKTopicListEntity>() {
                        override fun onComplete() {

                        }

                        override fun onNext(t: PKTopicListEntity) {
                            mView.onLoadMoreSuccess(t)
                        }

                        override fun onError(e: Throwable) {
                            LogUtil.logException(e)
                            mView.afterLoadMoreError(e)
                        }
                    })
        }
    }

    /**
     * Works like loadHotTopics but sets "type" to "latest" and asks getLatestTopics, with the same
     * page "1" rule and view callbacks.
     */
    fun loadLatestTopics(id: Int, queryMap: HashMap<String, String>): Disposable {
        val page = queryMap["page"]
        queryMap["type"] = "latest"
        return if (page == "1") {
            mView.showLoadingView()
            mView.beforeInitData()
            mModel.getLatestTopics(id, queryMap)
                    .subscribeWith(object : DisposableObserver<PKTopicListEntity>() {
                        override fun onComplete() {

                        }

                        override fun onNext(t: PKTopicListEntity) {
                            mView.onInitDataSuccess(t)
                        }

                        override fun onError(e: Throwable) {
                            LogUtil.logException(e)
                            mView.showErrorView()
                        }
                    })
        } else {
            mModel.getLatestTopics(id, queryMap)
                    .subscribeWith(object : DisposableObserver<PKTopicListEntity>() {
                        override fun onComplete() {

                        }

                        override fun onNext(t: PKTopicListEntity) {
                            mView.onLoadMoreSuccess(t)
                        }

                        override fun onError(e: Throwable) {
                            LogUtil.logException(e)
                            mView.afterLoadMoreError(e)
                        }
                    })
        }
    }
}
