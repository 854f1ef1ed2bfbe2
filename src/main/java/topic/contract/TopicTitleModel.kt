package topic.contract

import cn.galvivo.modules.topic.bean.PKTopicTitleEntity
import io.reactivex.Observable

/** Where PKTopicPresenter gets a PK topic's head from. */
interface TopicTitleModel {
    fun getData(id: Int): Observable<PKTopicTitleEntity>
}
