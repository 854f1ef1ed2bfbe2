/*
 * Pairs a User with bean_count, diamond and is_rich integer values.
 */
package cn.galvivo.modules.main.model.bean

data class Ranking (
    val bean_count: Int,
    val diamond: Int,
    val is_rich: Int,
    val user: User
)
