/*
 * Holds two mutable integer fields, w and h, with data class equality.
 */
package cn.galvivo.ui.activity.bean

data class Size(
        var w: Int,
        var h: Int
)
