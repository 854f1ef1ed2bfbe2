/*
 * Read-only holder of a silence-everyone flag and a role string.
 */
package cn.galvivo.modules.im.model.bean

class SendSilenceEvent(
    val isSilenceAll: Boolean,
    val role: String
)
