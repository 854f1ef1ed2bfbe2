package mvpcontract

import cn.galvivo.bean.TopicAllDetailHeadEntity

/** The topic page (TopicAllDetailActivity) as its presenter drives it. */
interface TopicAllDetailView {
    fun showLoadingView()
    fun showSuccessView(data: TopicAllDetailHeadEntity)
    fun showErrorView()
    fun showTip(msg: String)
}
