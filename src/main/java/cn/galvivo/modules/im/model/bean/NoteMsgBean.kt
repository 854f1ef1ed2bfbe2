/*
 * Serializable, mutable record for one message, with sender, group, sequence, time, random and
 * body fields plus title, description, view type and declares.
 */
package cn.galvivo.modules.im.model.bean

import java.io.Serializable

/**
 * Both lists default to empty mutable lists and numbers to zero, so an instance built without
 * arguments holds no null collections.
 */
data class NoteMsgBean(var CallbackCommand: String? = null,
                       var From_Account: String? = null,
                       var GroupId: String? = null,
                       var MsgBody: MutableList<MsgBody> = ArrayList(),
                       var MsgSeq: Long = 0,
                       var MsgTime: Long = 0,
                       var Operator_Account: String? = null,
                       var Random: Long = 0,
                       var Type: String? = null,
                       var title: String? = null,
                       var desText: String? = null,
                       var viewType: Int = 0,
                       var declares: MutableList<Declare> = ArrayList()) : Serializable {
}
