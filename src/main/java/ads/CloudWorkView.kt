/*
 * Has the same callback set as the draft view: swipe indicator control, first-page success or
 * error, load-more outcome, tips and a UI refresh.
 */
package ads

import cn.galvivo.modules.main.model.bean.CloudDiskEntity

/**
 * The cloud works list (CloudWorkActivity), fed by CloudDiskFragmentPresenter.
 */
interface CloudWorkView {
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
