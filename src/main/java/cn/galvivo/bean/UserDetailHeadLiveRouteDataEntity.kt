/*
 * Mutable holder for host and live fields, and since every property has a default, Kotlin allows
 * construction with no arguments.
 */
package cn.galvivo.bean

data class UserDetailHeadLiveRouteDataEntity(
    var follow_state: Int = 0,
    var host_icon: String = "",
    var host_id: Int = 0,
    var host_name: String = "",
    var host_vip: Int = 0,
    var id: Int = 0,
    var isHost: Boolean = false,
    var living: Boolean = false,
    var logo_path: String = ""
)
