/*
 * Pairs a required target id with a required boolean activate flag.
 */
package cn.galvivo.modules.im.model.bean

data class TopConversationInfo(
    var target_id:String,
    var activate: Boolean
)
