/*
 * Carries one project id, which has no default and must be supplied.
 */
package cn.galvivo.modules.cooperate.bean

data class JoinCooperateRequstBody(var project_id:Int)
