package topic.contract

import cn.galvivo.modules.topic.bean.PKTopicListEntity

/**
 * A PK topic's list of posts as its presenter (TopicListPresenter) sees it: PKTopicNewFragment.
 */
interface TopicListView {
    fun showLoadingView()
    fun showErrorView()
    /** A first page is about to load: paging starts again. */
    fun beforeInitData()
    fun onInitDataSuccess(data: PKTopicListEntity)
    fun onLoadMoreSuccess(data: PKTopicListEntity)
    fun afterLoadMoreError(e: Throwable)
    /** The like on the post at this position was taken (or taken back). */
    fun onLikeChanged(position: Int)
}
