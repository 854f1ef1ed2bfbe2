/*
 * Serializable page and type pair carrying a DataE, which must also be Serializable.
 */
package cn.galvivo.ormlite.model

import java.io.Serializable

data class HonorTitleRoute(
    val data: DataE,
    val page: String,
    val type: String
) : Serializable
