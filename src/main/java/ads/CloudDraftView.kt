/*
 * Callbacks a presenter drives for a paged cloud draft list: swipe indicator, first-load success
 * or error, load-more results and tips.
 */
package ads

import cn.galvivo.modules.main.model.bean.CloudDiskEntity

interface CloudDraftView {
    fun dismissSwipe()
    fun showTip(message: String)
    fun showErrorView()
    fun afterLoadMoreError(error: Throwable)
    fun beforeInitData()
    fun refreshUI()
    fun showSuccessView(data: CloudDiskEntity)
    fun afterLoadMore(data: CloudDiskEntity)
    fun showSwipe()
}
