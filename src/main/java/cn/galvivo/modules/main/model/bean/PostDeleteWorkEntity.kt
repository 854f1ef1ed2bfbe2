package cn.galvivo.modules.main.model.bean

/**
 *  描述：删除作品实体类
 */
data class PostDeleteWorkEntity(
    var work_list: ArrayList<String> = ArrayList()
)
