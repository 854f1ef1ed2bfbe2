package cn.galvivo.bean

import com.google.gson.annotations.SerializedName

/**
 * 网络信息
 */
data class NetWorkInfoEntity(
        @SerializedName("id") var id: String? = null,
        @SerializedName("atk") var atk: String? = null,
        @SerializedName("udid") var udid: String = "",
        @SerializedName("net_state") var netState: String = "",
        @SerializedName("version") var version: String = "",
        @SerializedName("colorv_server") var colorvServer: String = "",
        @SerializedName("colorv_stats_server") var colorvStatsServer: String = "",
        @SerializedName("network_reachable") var networkReachable: Boolean = true
): BaseBean
