/*
 * Place and topic bean; fields default to empty strings and 0.
 */
package cn.galvivo.bean

data class Data(
    var place: String = "",
    var topic_id: Int = 0,
    var topic_name: String = ""
)
