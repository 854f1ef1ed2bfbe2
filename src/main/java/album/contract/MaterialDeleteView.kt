package album.contract

import app.base.mvp.BaseView

/** PhotoAndVideoPreviewActivity as its presenter (MaterialDeletePresenter) sees it. */
interface MaterialDeleteView : BaseView {
    fun showDeleteSuccess()
}
