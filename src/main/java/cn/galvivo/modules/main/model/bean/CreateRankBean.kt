/*
 * Pairs a video name and a user with a mutable ranking list. Unlike its sibling beans, it is
 * neither a data class nor Serializable.
 */
package cn.galvivo.modules.main.model.bean

import cn.galvivo.bean.ColorUserInfo
import cn.galvivo.bean.MainHotNewEntity
import json.JsonUtil

class CreateRankBean(
    var video_name: String = "",
    var user_info: MainHotNewEntity.User = MainHotNewEntity.User(),
    var rankings: MutableList<ColorUserInfo> = ArrayList()
) {
    override fun toString(): String {
        return JsonUtil.fromObjectToString(this)
    }
}
