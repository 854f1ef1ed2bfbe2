package cn.galvivo.bean.eventbus

/**
 * 载片保存成功
 */
class NoteSaveSuccessEvent
