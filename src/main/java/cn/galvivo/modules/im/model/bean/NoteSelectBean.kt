/*
 * Mutable pair of boolean flags, multi_select and save_note, both required when constructed.
 */
package cn.galvivo.modules.im.model.bean

data class NoteSelectBean(var multi_select: Boolean,
                          var save_note: Boolean) {
}
