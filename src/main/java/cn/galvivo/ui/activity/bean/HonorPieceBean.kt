/*
 * Combines an optional background with a mutable, nullable list of honor resources.
 */
package cn.galvivo.ui.activity.bean

data class HonorPieceBean(
    val background: HonorBackground?,
    var resource: MutableList<HonorResource>?
)
