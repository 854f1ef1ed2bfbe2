/*
 * Playback record of host details and flags, and non-null defaults on every field give it a
 * no-argument constructor.
 */
package cn.galvivo.bean

data class UserPlayBackDataEntity(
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
