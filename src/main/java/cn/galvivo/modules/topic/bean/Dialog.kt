/*
 * Holds dialog title, content and two button labels, all defaulting empty.
 */
package cn.galvivo.modules.topic.bean

data class Dialog(
        var content: String = "",
        var leftBtn: String = "",
        var rightBtn: String = "",
        var title: String = ""
)
