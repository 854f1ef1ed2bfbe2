/*
 * Groups three required integers with a StudioJumpBean.OldPhotoDialogInfoBean, all immutable and
 * without defaults.
 */
package cn.galvivo.bean

data class Properties(
    val photo_fix_flotage: Int,
    val photo_fix_free: Int,
    val photo_fix_polling: Int,
    val photo_fix_tick_info: StudioJumpBean.OldPhotoDialogInfoBean
)
