/*
 * Carries three mutable Int values: classRole, groupId and newPage, all required.
 */
package cn.galvivo.bean.eventbus

class ChatMyVideoEvent//跳转到群聊天
(var classRole: Int, var groupId: Int, var newPage: Int)
