package cn.galvivo.modules.group.event

/**
 * 申请加入一个圈子的Event
 */

data class ApplyJoinGroupEvent(var groupId: String)
