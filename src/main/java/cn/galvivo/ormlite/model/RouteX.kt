/*
 * Serializable page and type pair carrying a DataX, which is also Serializable.
 */
package cn.galvivo.ormlite.model

import java.io.Serializable

data class RouteX(
    val data: DataX,
    val is_null: Boolean,
    val page: String,
    val type: String
) : Serializable
