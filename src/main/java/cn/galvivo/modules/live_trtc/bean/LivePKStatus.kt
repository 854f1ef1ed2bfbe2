package cn.galvivo.modules.live_trtc.bean

/**
PK状态
 */
object LivePKStatus {
    //未开启PK
    const val PK_STATUS_NOT_START = 1
    //PK匹配中
    const val PK_STATUS_SEARCHING_PK_USER = 2
    //PK进行中
    const val PK_STATUS_PK_ING = 3
    //PK已结束
    const val PK_STATUS_PK_OVER = 4
}
