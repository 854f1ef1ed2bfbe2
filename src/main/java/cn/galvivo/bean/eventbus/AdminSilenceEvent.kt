/*
 * Declares a class with no properties, so only its type carries meaning.
 */
package cn.galvivo.bean.eventbus

class AdminSilenceEvent//管理员设置所有成员禁言
