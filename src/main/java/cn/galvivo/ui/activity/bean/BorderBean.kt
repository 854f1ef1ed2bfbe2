package cn.galvivo.ui.activity.bean

/**
 * 头像边框
 */
data class BorderBean (
    var border_image_show: Int
)
