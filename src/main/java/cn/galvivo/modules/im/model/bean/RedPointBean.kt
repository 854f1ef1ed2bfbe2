/*
 * Wraps a single required, non-null button id string for red point data.
 */
package cn.galvivo.modules.im.model.bean

data class RedPointBean (
    val btn_id: String
)
