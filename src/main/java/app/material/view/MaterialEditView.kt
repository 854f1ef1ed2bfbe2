package app.material.view

import app.base.mvp.Destroyable
import cn.galvivo.bean.MaterialPublishInfo
import cn.galvivo.bean.PublishCheckInfo
import cn.galvivo.modules.main.model.bean.MediaDataItem

/**
 * What the material upload page asks of its presenter: check that the materials may be published,
 * prepare their upload, publish them.
 */
interface MaterialEditView : Destroyable {
    fun showCheckResult(publishInfo: PublishCheckInfo)
    fun showMediaItems(upLoadList: List<MediaDataItem>)
    fun showPublishInfo(publishInfo: MaterialPublishInfo)
}
