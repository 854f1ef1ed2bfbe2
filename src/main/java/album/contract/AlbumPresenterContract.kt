package album.contract

import app.base.mvp.Destroyable
import cn.galvivo.modules.material.bean.DeleteFeedBean
import cn.galvivo.modules.material.bean.PhotoAlbumDetialBean
import material.album.TaskCallback

/** The album page's presenter (MaterialAlbumPresenter): loads an album, deletes its feeds and materials. */
interface AlbumPresenterContract : Destroyable {
    fun loadAlbum(albumId: Int, w: Int, h: Int, isOwner: Boolean, upLoaderId: String)

    fun deleteFeed(bean: DeleteFeedBean, listener: TaskCallback)

    fun deleteMaterials(list: MutableList<PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean>)
}
