/*
 * Holds a user's profile summary; every field except role is nullable and defaults to null, so
 * values the source leaves out stay null.
 */
package cn.galvivo.bean

data class ColorUserBaseInfo(
        var id: String? = null,
        var name: String? = null,
        var icon: String? = null,
        var gender: String? = null,
        var vip: Int? = null,
        var vip_remaining: Int? = null,
        var age_zone: Int? = null,
        var pendant_path: String? = null,
        var wealth_level_icon: String? = null,
        var role: Int = -1// -1代表default
) : BaseBean
