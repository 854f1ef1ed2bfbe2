/*
 * Immutable, Serializable value holding a name, a top_bar number and a url.
 */
package cn.galvivo.ormlite.model

import java.io.Serializable

data class DataE(
    val name: String,
    val top_bar: Int,
    val url: String
) : Serializable
