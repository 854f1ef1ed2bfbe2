package mvpcontract

import cn.galvivo.bean.TopicAllFragEntity
import io.reactivex.Observable

/** Where a topic tab's contents come from. */
interface TopicAllFragModel {
    fun fetchTopicList(topicId: String, type: String, page: Int, pageSize: Int): Observable<TopicAllFragEntity>
}
