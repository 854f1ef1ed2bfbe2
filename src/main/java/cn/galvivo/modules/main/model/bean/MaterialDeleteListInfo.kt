/*
 * Carries a nullable list of string ids naming the materials to delete.
 */
package cn.galvivo.modules.main.model.bean

data class MaterialDeleteListInfo(
    var ids: List<String>? = null
)
