/*
 * Holds a user name, icon, live text and untyped route map, with has_route as a separate flag that
 * defaults to false.
 */
package cn.galvivo.modules.im.model.bean

data class LiveEntryBean(
        var user_name: String? = null,
        var user_icon: String? = null,
        var live_text: String? = null,
        var route: Map<*,*>? = null,
        var has_route: Boolean = false
)
