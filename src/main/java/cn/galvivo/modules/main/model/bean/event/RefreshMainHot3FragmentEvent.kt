/*
 * Data holder pairing an index with a refresh flag, defaulting to 0 and false.
 */
package cn.galvivo.modules.main.model.bean.event

import cn.galvivo.bean.BaseBean

data class RefreshMainHot3FragmentEvent (
    var index: Int = 0,
    var isRefresh: Boolean = false
    ) : BaseBean
