package cn.galvivo.ui.activity.bean

/**
 * 用来存储素材设计的时 原宽度和高度.
 */
data class OriginConfigData(val width: Float, val height: Float) {

}
