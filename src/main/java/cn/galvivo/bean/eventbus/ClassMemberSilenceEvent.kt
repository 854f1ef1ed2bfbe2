/*
 * Declares a class with no constructor parameters, properties or methods.
 */
package cn.galvivo.bean.eventbus

class ClassMemberSilenceEvent//管理员设置某个成员禁言
