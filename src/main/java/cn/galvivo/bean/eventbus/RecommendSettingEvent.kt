package cn.galvivo.bean.eventbus

/**
 * 推荐
 * 设置野路跳转为推荐
 */
class RecommendSettingEvent
