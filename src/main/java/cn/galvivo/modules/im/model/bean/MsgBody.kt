/*
 * Serializable pair of nullable message content and a type string, both defaulting to null.
 */
package cn.galvivo.modules.im.model.bean

import java.io.Serializable

data class MsgBody(var MsgContent : MsgContent? = null, var  MsgType : String? = null): Serializable
