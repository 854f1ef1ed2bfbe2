/*
 * Serializable, mutable holder grouping a list of note messages with title, complement, declares,
 * goods, group and flag fields.
 */
package cn.galvivo.modules.im.model.bean

import java.io.Serializable

/**
 * Every parameter has a default, so an empty instance is possible, and its message list starts
 * empty rather than null.
 */
data class NoteBean(var im_msg_list: MutableList<NoteMsgBean> = ArrayList(),
                    var complement: String? = null,
                    var title: String? = null,
                    var declares: MutableList<Declare>? = null,
                    var can_delete_note: Boolean = false,
                    var goods_id: Int = 0,
                    var goods_name: String? = null,
                    var group_id: String? = null,
                    var more: Boolean = false) : Serializable {

}
