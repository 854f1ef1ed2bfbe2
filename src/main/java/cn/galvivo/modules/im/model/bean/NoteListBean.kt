/*
 * Read-only holder of declares and notes lists with a goods id and nullable goods name.
 */
package cn.galvivo.modules.im.model.bean

data class NoteListBean(val declares: List<Declare>,
                        val notes: List<Note>,
                        val goods_id: Int,
                        val goods_name: String?) {
}
