/*
 * Both list reads share one private request, so the hot and latest lists differ only by the query
 * map the caller builds. The list and title results drop the BaseResponse wrapper, while like and
 * unlike keep it so the caller can read the response's own status.
 */
package topic.model

import api.ApiClient
import cn.galvivo.modules.topic.bean.PKTopicListEntity
import cn.galvivo.network.bean.BaseResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import topic.contract.TopicListModel

/**
 * A PK topic's posts (GET /topic/{topic_id}/contents, the presenter's "type" hot or latest with its page)
 * and a post's like (/content/{id}/like, /un_like), answered on the main thread.
 */
class TopicListModelImpl : TopicListModel {
    /**
     * Same request as getLatestTopics; which list the server returns depends only on the entries
     * in queryMap.
     */
    override fun getHotTopics(id: Int, queryMap: HashMap<String, String>): Observable<PKTopicListEntity> = contents(id, queryMap)

    override fun getLatestTopics(id: Int, queryMap: HashMap<String, String>): Observable<PKTopicListEntity> = contents(id, queryMap)

    /**
     * Null data becomes an empty entity because RxJava 2 throws NullPointerException when map
     * returns null. subscribeOn runs the request on the IO pool, and observeOn delivers results
     * and errors on the main thread.
     */
    private fun contents(id: Int, queryMap: HashMap<String, String>): Observable<PKTopicListEntity> {
        return ApiClient.getInstance().rxApiService.getPkTopicContents(id, queryMap)
                .map { it.data ?: PKTopicListEntity() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The BaseResponse passes through unchanged, so the presenter decides from it whether the like
     * was taken.
     */
    override fun like(id: Int): Observable<BaseResponse<Any>> {
        return ApiClient.getInstance().rxApiService.likeRxContentRaw(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun unlike(id: Int): Observable<BaseResponse<Any>> {
        return ApiClient.getInstance().rxApiService.unLikeRxContentRaw(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
