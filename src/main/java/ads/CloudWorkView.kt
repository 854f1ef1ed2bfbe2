package ads

import cn.galvivo.modules.main.model.bean.CloudDiskEntity

/**
 * Success and load-more data may be null, so implementations must handle absence.
 */
interface CloudWorkView {
    fun dismissSwipe()
    fun showTip(message: String?)
    fun showErrorView()
    fun afterLoadMoreError(error: Throwable)
    fun beforeInitData()
    fun refreshUI()
    fun showSuccessView(data: CloudDiskEntity?)
    fun afterLoadMore(data: CloudDiskEntity?)
    fun showSwipe()
}
