package cn.galvivo.bean.eventbus

/**
 * 拍摄，图片，视频，红包分享的相关信息
 */
class ChatShootEvent//拍摄
