/*
 * Pairs a nullable user name and id with an integer type, default zero.
 */
package cn.galvivo.modules.im.model.bean

data class AtUserBean(
    val name: String?,
    val id: String?,
    var type: Int = 0
    )
