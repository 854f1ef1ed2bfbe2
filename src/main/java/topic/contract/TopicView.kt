package topic.contract

import cn.galvivo.modules.topic.bean.PKTopicTitleEntity

/** A PK topic's head as its presenter (PKTopicPresenter) sees it: PKTopicActivity. No file holds this interface; written from the presenter's calls. */
interface TopicView {
    fun showLoadingView()
    fun showSuccessView(data: PKTopicTitleEntity)
    fun showErrorView()
    fun showTip(tip: String)
}
