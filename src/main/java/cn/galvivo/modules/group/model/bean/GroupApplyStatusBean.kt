/*
 * Carries one read-only Int status, set at construction.
 */
package cn.galvivo.modules.group.model.bean

class GroupApplyStatusBean(val status : Int)
