/*
 * Carries one read-only Int, day, set at construction.
 */
package cn.galvivo.modules.group.model.bean

class AutoClearMemberBean(val day: Int)
