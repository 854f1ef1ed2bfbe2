/*
 * Wraps the live configuration entries read from the live_config_list key; both levels implement
 * Serializable.
 */
package cn.galvivo.modules.main.model.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 直播管理列表
 */
data class LiveManageListEntity(@SerializedName(value = "live_config_list") var liveConfigList: List<LiveConfigEntity> = emptyList()) : Serializable {

    /**
     * grade defaults to -1; route is an untyped map, so callers must cast its keys and values.
     */
    data class LiveConfigEntity(@SerializedName(value = "desc") var desc: String = "",
                                @SerializedName(value = "grade") var grade: Int = -1,
                                @SerializedName(value = "route") var route: Map<*, *> = HashMap<Any, Any>()
    ) : Serializable {
        override fun toString(): String {
            return "LiveConfigEntity(desc='$desc', grade=$grade, route=$route)"
        }
    }
}
