/*
 * Holds the task centre's sign-in flag, route map and style, and prints itself as JSON through
 * JsonUtil.
 */
package cn.galvivo.modules.main.model.bean.event

import json.JsonUtil

/**
 * 任务中心签到样式和后端接口数据
 */
data class TaskCentreSignInfoBean(
    var has_signed: Int = 0,
    var sign_route: Map<*, *>? = null,
    var sign_style: Int = 0
){
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
