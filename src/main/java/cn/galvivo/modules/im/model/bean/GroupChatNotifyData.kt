/*
 * Mutable holder for a group chat notice's text, colors, icons and route; numbers default to 0,
 * strings to null.
 */
package cn.galvivo.modules.im.model.bean

class GroupChatNotifyData {
    var id: Int = 0
    var remove: Int =0
    var header: String? = null
    var content: String? = null
    var icon: String? = null
    var background_icon: String? = null
    var course_id: Int = 0
    var content_color: String? = null
    var header_color: String? = null
    var kind: String? = null
    var route: Map<*, *>? = null
}
