/*
 * Immutable, Serializable member record with id, name, gender, icon and is_null flag.
 */
package cn.galvivo.ormlite.model

import java.io.Serializable

data class DictMember(
    val is_null: Boolean,
    val user_gender: String,
    val user_icon: String,
    val user_id: Int,
    val user_name: String
) : Serializable
