/*
 * Pairs a group id with a code, both nullable and defaulting to null.
 */
package cn.galvivo.modules.im.model.bean

data class RedpackCloseBean(
    val group_id: String? = null,
    val code: String? = null
)
