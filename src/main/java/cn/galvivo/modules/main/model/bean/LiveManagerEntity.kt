/*
 * Reads one live-management item, mapping the desc key onto title, with a fixed default title.
 */
package cn.galvivo.modules.main.model.bean

import com.google.gson.annotations.SerializedName

data class LiveManagerEntity(
        @SerializedName("desc") var title: String = "主播等级",
        @SerializedName("grade") var grade: Int = -1,
        @SerializedName("route") var route: Map<*, *> = HashMap<Any, Any>()
)
