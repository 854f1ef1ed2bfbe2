package cn.galvivo.modules.live_trtc.bean

/**
 * 飞屏数据的标记接口。
 */
interface FlyBean
