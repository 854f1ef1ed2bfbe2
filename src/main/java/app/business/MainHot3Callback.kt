/*
 * Listener for home hot-list loads; onHotLoaded echoes the request's flags, type and page
 * alongside the data.
 */
package app.business

import cn.galvivo.modules.main.model.bean.MainHot3Bean

/**
 * 首页热门数据请求回调
 */
interface MainHot3Callback {

    fun onHotLoaded(
        bean: MainHot3Bean, isNeedCheckUpate: Boolean, isNeedCheckPermission: Boolean,
        isNeedUpdateModel: Boolean, type: String, page: Int
    )

    fun onError(msg: String)
}
