/*
 * Wraps a single mutable integer flag in a data class.
 */
package cn.galvivo.ui.activity.bean

data class SingleRecommendInfo(
        var flag: Int
)
