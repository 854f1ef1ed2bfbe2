package album.contract

import app.base.mvp.BaseView
import cn.galvivo.modules.material.bean.GroupPhotoAlbumBean

/** PhotoSelectConfirmActivity as its presenter (GroupAlbumPresenter) sees it. */
interface GroupAlbumView : BaseView {
    fun showAlbum(data: GroupPhotoAlbumBean)
}
