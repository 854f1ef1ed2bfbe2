/*
 * Holds four mutable fields with defaults: topic_id starts at -1, and template_id is a String.
 */
package cn.galvivo.bean

class JumpBean {
    var homework_id = 0
    var template_id: String = "0"
    var place = ""
    var topic_id = -1
}
