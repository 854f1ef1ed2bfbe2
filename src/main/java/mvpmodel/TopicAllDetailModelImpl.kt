/*
 * getData's request goes through ResponseTransformer, which turns it into a stream of the head
 * entity. No schedulers are set in this class, unlike GroupDetailModelImpl.
 */
package mvpmodel

import api.ApiClient
import cn.galvivo.bean.TopicAllDetailHeadEntity
import cn.galvivo.net.retrofit.ResponseTransformer
import io.reactivex.Observable
import mvpcontract.TopicAllDetailModel

/** The topic's head from the server (GET /topic/{topic_id}/info). */
class TopicAllDetailModelImpl : TopicAllDetailModel {
    override fun getData(topicId: String): Observable<TopicAllDetailHeadEntity> {
        return ApiClient.getInstance().orCreateApiService.getTopicDetailHead(topicId)
            .compose(ResponseTransformer())
    }
}
