package topic.contract

import cn.galvivo.modules.topic.bean.PKTopicListEntity
import cn.galvivo.network.bean.BaseResponse
import io.reactivex.Observable

/** Where TopicListPresenter gets a PK topic's posts from and sends likes to. */
interface TopicListModel {
    fun getHotTopics(id: Int, queryMap: HashMap<String, String>): Observable<PKTopicListEntity>
    fun getLatestTopics(id: Int, queryMap: HashMap<String, String>): Observable<PKTopicListEntity>
    fun like(id: Int): Observable<BaseResponse<Any>>
    fun unlike(id: Int): Observable<BaseResponse<Any>>
}
