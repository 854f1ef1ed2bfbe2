/*
 * Holds a nullable list of red packet group entries, where each entry requires an integer id and
 * the text fields default to null.
 */
package cn.galvivo.modules.im.model.bean

data class RedpackBean(
    var groups: List<RedpackChildBean>?
) {
    data class RedpackChildBean(
        var id: Int,
        var code: String? = null,
        var prefix: String? = null,
        var suffix: String? = null,
        var im_id:String? = null,
        var group_notice_text:String? = null
    )
}
