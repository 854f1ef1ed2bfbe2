package cn.galvivo.bean

/**
 * Title: Sponsor
 */
data class Sponsor (
        var icon: String = "",
        var icon_url: String = "",
        var id: Int = 0,
        var name: String = "",
        var route: Map<*, *> = HashMap<Any, Any>(),
        var vip: Int = 0)
