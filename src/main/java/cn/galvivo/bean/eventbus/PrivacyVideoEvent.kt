package cn.galvivo.bean.eventbus

/**
 * 视频隐私设置的bean
 */
class PrivacyVideoEvent(var videoId: Int, var privacyType: Int, var privacyText: String?)
