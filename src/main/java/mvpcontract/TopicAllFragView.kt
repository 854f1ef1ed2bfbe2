package mvpcontract

import cn.galvivo.bean.TopicAllFragEntity

/** A tab of the topic page (TopicAllFragment): its list of contents, a page at a time. */
interface TopicAllFragView {
    fun beforeInitData()
    fun showData(data: TopicAllFragEntity)
    fun showMoreData(data: TopicAllFragEntity)
    fun showErrorView()
    fun showTip(msg: String)
    fun afterLoadMoreError(e: Throwable)
}
