package topic.contract

import cn.galvivo.modules.topic.bean.PKTopicTitleEntity

/** A PK topic's head as its presenter (PKTopicPresenter) sees it: PKTopicActivity. */
interface TopicView {
    fun showLoadingView()
    fun showSuccessView(data: PKTopicTitleEntity)
    fun showErrorView()
    fun showTip(tip: String)
}
