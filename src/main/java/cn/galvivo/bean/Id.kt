/*
 * Holds five mutable String fields, each with a default, so no arguments are needed.
 */
package cn.galvivo.bean

data class Id(
    var desc: String = "",
    var title: String = "",
    var share_app_url: String = "",
    var share_web_url: String = "",
    var logo_url: String = ""
)
