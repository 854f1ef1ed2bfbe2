package cn.galvivo.ui.activity.bean

/**
 * 头尾勋章片段.
 */
data class HonorPieceInfo(val header: HonorPieceBean?, val tail: HonorPieceBean?,var cdn:String?)
