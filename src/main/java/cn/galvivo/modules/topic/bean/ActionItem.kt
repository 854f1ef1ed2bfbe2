/*
 * Holds one action entry: a route map, display strings and the text of an attached dialog.
 */
package cn.galvivo.modules.topic.bean

/**
 * 点赞关注类型
 */
data class ActionItem(
        var route: Map<*, *>? = null,
        var action: String = "",
        var name: String = "",
        var icon: String = "",
        var tip: String = "",
        var dialog: Dialog = Dialog()
) {
    /**
     * Leaves dialog out of the text.
     */
    override fun toString(): String {
        return "ActionItem(route=$route, action='$action', name='$name', icon='$icon', tip='$tip')"
    }
}
