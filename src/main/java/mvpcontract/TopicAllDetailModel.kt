package mvpcontract

import cn.galvivo.bean.TopicAllDetailHeadEntity
import io.reactivex.Observable

/** Where the topic page's head (the topic's info and tabs) comes from. */
interface TopicAllDetailModel {
    fun getData(topicId: String): Observable<TopicAllDetailHeadEntity>
}
