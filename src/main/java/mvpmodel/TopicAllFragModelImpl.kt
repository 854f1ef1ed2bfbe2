package mvpmodel

import api.ApiClient
import cn.galvivo.bean.TopicAllFragEntity
import cn.galvivo.net.retrofit.ResponseTransformer
import io.reactivex.Observable
import mvpcontract.TopicAllFragModel

/** A topic tab's contents from the server (GET /v1/topic/{topic_id}/contents), from offset page. */
class TopicAllFragModelImpl : TopicAllFragModel {
    override fun fetchTopicList(topicId: String, type: String, page: Int, pageSize: Int): Observable<TopicAllFragEntity> {
        return ApiClient.getInstance().orCreateApiService.getTopicAllContents(topicId, type, page, pageSize)
            .compose(ResponseTransformer())
    }
}
