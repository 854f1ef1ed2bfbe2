/*
 * Immutable, Serializable image reference with its url and integer width and height.
 */
package cn.galvivo.ormlite.model

import java.io.Serializable

data class HonorTitle(
    val height: Int,
    val image_url: String,
    val width: Int
) : Serializable
