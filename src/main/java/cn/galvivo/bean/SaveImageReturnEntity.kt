package cn.galvivo.bean

import com.google.gson.annotations.SerializedName

/**
 * 保存图片
 */
data class SaveImageReturnEntity(
        @SerializedName("ret") var ret: Boolean = true
): BaseBean
