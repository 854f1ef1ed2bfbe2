/*
 * Unwraps a PK topic's head for PKTopicPresenter, requesting it on the IO scheduler and answering
 * on the main thread.
 */
package topic.model

import api.ApiClient
import cn.galvivo.modules.topic.bean.PKTopicTitleEntity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import topic.contract.TopicTitleModel

/**
 * A PK topic's head (GET /topic/{topic_id}/info), answered on the main thread.
 */
class TopicTitleModelImpl : TopicTitleModel {
    /**
     * Null data maps to an empty PKTopicTitleEntity, since RxJava 2 cannot emit null.
     */
    override fun getData(id: Int): Observable<PKTopicTitleEntity> {
        return ApiClient.getInstance().rxApiService.getPkTopicTitle(id)
                .map { it.data ?: PKTopicTitleEntity() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
