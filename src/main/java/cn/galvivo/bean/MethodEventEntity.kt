/*
 * Pairs a numeric event id with string extras, which default to an empty map.
 */
package cn.galvivo.bean

import com.google.gson.annotations.SerializedName

data class MethodEventEntity(
    @SerializedName("event_id") var eventId: Int = 0,
    @SerializedName("extra") var extra: Map<String, String> = HashMap()
) : BaseBean
