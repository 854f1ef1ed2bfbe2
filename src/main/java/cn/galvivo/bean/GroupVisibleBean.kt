/*
 * Wraps a single mutable Int status in a data class.
 */
package cn.galvivo.bean

data class GroupVisibleBean(
    var status:Int
)
