/*
 * Receives the outcome of a task-list load: a success flag and a possibly null task list.
 */
package app.jalmetro

import cn.galvivo.modules.live_common.bean.LiveJalmeTroInfo

interface JalmeTroView {
    fun onTaskListLoaded(success: Boolean, tasks: List<LiveJalmeTroInfo>?)
}
