/*
 * Mutable holder of an integer type, defaulting to zero, with optional declares and note.
 */
package cn.galvivo.modules.im.model.bean

data class NoteListBeanOfTitle(var type: Int = 0,
                               var declares: MutableList<Declare>? = null,
                               var note: Note? = null) {
}
