package app.live.ui

import cn.galvivo.modules.live_common.bean.LiveJalmeTroInfo

/**
 * success = false for a non-200 state or a transport error; the list is then null.
 */
interface JalmeTroView {
    //观众任务列表
    fun onTaskListLoaded(success: Boolean, list: List<LiveJalmeTroInfo>?)
}
