/*
 * Shows album materials and uploads the one at a position, with the outcome reported through
 * TaskCallback.
 */
package material.album

import cn.galvivo.modules.material.bean.PhotoAlbumDetialBean

interface MaterialListView {
    fun uploadMaterial(position: Int, callBack: TaskCallback, taskType: Int)

    fun showMaterials(beans: List<PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean>)
}
