package material

import cn.galvivo.modules.material.bean.PhotoAlbumDetialBean

/**
 * The materials picked on a group album page (PhotoAlbumDetailActivity and its adapters), in the order
 * picked, and whether the page is picking.
 */
object MaterialSelection {
    private var selectMode = false
    private val selected = mutableListOf<PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean>()

    @JvmStatic
    fun isSelectMode(): Boolean = selectMode

    @JvmStatic
    fun setSelectMode(mode: Boolean) {
        selectMode = mode
    }

    @JvmStatic
    fun getSelectedMaterials(): MutableList<PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean> = selected
}
