/*
 * Callbacks the album presenter makes into its page: album data with a load-more flag, a load
 * error, and the delete outcomes.
 */
package album.contract

import app.base.mvp.BaseView
import cn.galvivo.modules.material.bean.PhotoAlbumDetialBean

/** PhotoAlbumDetailActivity as its presenter (MaterialAlbumPresenter) sees it. */
interface AlbumView : BaseView {
    fun showAlbumData(data: PhotoAlbumDetialBean, isLoadMore: Boolean)

    fun showAlbumError()

    fun showDeleteMaterialSuccess()

    fun showDeleteResultSuccess()

    fun showDeleteResultFail()
}
