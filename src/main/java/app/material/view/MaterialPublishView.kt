/*
 * Each of the three steps (checking, preparing and publishing) has a success callback with the
 * server's answer and a failure callback. Only the publish failure brings a message to show.
 */
package app.material.view

import cn.galvivo.bean.PublishCheckBean
import cn.galvivo.modules.main.model.bean.MaterialPrepareBean
import cn.galvivo.modules.main.model.bean.MaterialPrepareList
import cn.galvivo.modules.main.model.bean.MaterialPublishBean

/**
 * What the material upload page shows of its presenter's answers.
 */
interface MaterialPublishView {
    fun showPublishCheckSuccess(bean: PublishCheckBean)
    fun showPublishCheckFail()
    fun showPrepareSuccess(bean: MaterialPrepareList, upLoadList: List<MaterialPrepareBean>)
    fun showPrepareFail()
    fun showPublishSuccess(bean: MaterialPublishBean)
    fun showPublishFail(msg: String)
}
