/*
 * Pairs an action name with optional string parameters, which may be null.
 */
package cn.galvivo.bean

import com.google.gson.annotations.SerializedName

data class EventEntity(
    @SerializedName("action") var action: String = "",
    @SerializedName("param") var param: Map<String, String>? = null
) : BaseBean
