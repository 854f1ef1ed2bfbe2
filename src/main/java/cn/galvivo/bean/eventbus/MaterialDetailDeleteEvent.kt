package cn.galvivo.bean.eventbus

/**
 * 编辑素
 * 材回显和删除
 */
class MaterialDetailDeleteEvent
