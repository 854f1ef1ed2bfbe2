/*
 * Holds one user's profile fields, including a route map and a VIP value.
 */
package cn.galvivo.modules.im.model.bean

data class User(
    val cert_icon_url: String?,
    val icon: String?,
    val id: Int,
    val name: String?,
    val route: MutableMap<*, *>,
    val signature: String?,
    val vip: Int
)
