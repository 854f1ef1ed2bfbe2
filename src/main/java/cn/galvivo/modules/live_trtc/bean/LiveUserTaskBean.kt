/*
 * Wraps a nullable, mutable task list; toString prints the list directly.
 */
package cn.galvivo.modules.live_trtc.bean

data class LiveUserTaskBean(var task_list: MutableList<LiveTaskBean>? = null) {
    override fun toString(): String {
        return "LiveUserTaskBean(task_list=$task_list)"
    }
}
