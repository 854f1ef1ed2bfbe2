/*
 * Immutable note record; only id is non-null, other fields accept null.
 */
package cn.galvivo.modules.im.model.bean

data class Note(
        val created_at: String?,
        val id: Int,
        val icon: String?,
        val title: String?,
        val user: User?
)
