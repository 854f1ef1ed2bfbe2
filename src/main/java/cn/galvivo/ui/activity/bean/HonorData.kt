/*
 * Holds one integer field whose name and type match BorderBean's only field.
 */
package cn.galvivo.ui.activity.bean

data class HonorData(
    var border_image_show: Int                 // 强制显示配置
)
