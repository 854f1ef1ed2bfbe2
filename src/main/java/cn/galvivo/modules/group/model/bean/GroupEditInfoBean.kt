/*
 * Holds editable group fields as mutable properties: nullable strings, bg_imgs starting as an
 * empty list, and category_id starting at 0.
 */
package cn.galvivo.modules.group.model.bean

/**
 * 圈子编辑信息bean
 */
class GroupEditInfoBean {
    var name: String? = null
    var desc: String? = null
    var logo_path: String? = null
    var bg_imgs: List<String> = ArrayList()
    var state: String? = null
    var city: String? = null
    var storage: String? = null
    var category_id: Int = 0
}
