/*
 * Holds an optional list of texts together with a goods id and name.
 */
package cn.galvivo.modules.group.model.bean

data class ApplyContentBean (
        var texts : List<String>?,
        var goods_id : Int,
        var goods_name : String?
)
