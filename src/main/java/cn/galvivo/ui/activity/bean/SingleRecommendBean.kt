/*
 * Wraps a single mutable integer result in a data class.
 */
package cn.galvivo.ui.activity.bean

data class SingleRecommendBean(
        var result: Int
)
