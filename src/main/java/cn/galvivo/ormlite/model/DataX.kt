/*
 * Immutable, Serializable value holding a tab's id, index, name and is_null flag.
 */
package cn.galvivo.ormlite.model

import java.io.Serializable

data class DataX(
    val id: Int,
    val is_null: Boolean,
    val tab_index: String,
    val tab_name: String
) : Serializable
