package cn.galvivo.ui.activity.bean

/**
 * 用来存储原始比例变换值.
 */
data class ScaleData(val widthScale: Float, val heightScale: Float, val isLandOrientation: Boolean = true) {

}
