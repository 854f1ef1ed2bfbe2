/*
 * Holds group display fields as mutable properties: nullable strings, bg_imgs defaulting to an
 * empty list, and category_id to 0.
 */
package cn.galvivo.modules.group.model.bean

/**
 * 圈子信息bean
 */
class GroupInfoBean {
    var name: String? = null
    var desc: String? = null
    var logo_url: String? = null
    var bg_imgs: List<String> = ArrayList()
    var cat_name: String? = null
    var state: String? = null
    var city: String? = null
    var category_id: Int = 0
}
