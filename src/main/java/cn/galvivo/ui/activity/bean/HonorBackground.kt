/*
 * Groups an optional configuration and optional piece data for one background.
 */
package cn.galvivo.ui.activity.bean

data class HonorBackground(
    val json_conf: HonorConfig?,
    val data: HonorPieceData?)
