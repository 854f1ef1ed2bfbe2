/*
 * Immutable, Serializable profile properties such as level, login streak and medals.
 */
package cn.galvivo.ormlite.model

import java.io.Serializable

/**
 * Java serialization of medals only succeeds if every element is itself Serializable.
 */
data class Props(
    val background_card_id: Int,
    val first_udid: String,
    val info_completed: List<String>,
    val is_null: Boolean,
    val large_icon: String,
    val last_on: String,
    val level: Int,
    val medals: List<Any>,
    val pandant_id: String,
    val successive_login: Int,
    val video_expire_pop_num: Int
):Serializable
