package cn.galvivo.bean.eventbus

import callback.StringResultCallback

/**
 * 获取群邀请信息的反馈
 */
class GroupInviteAgreeEvent(val groupId: String?, val isAgree: Boolean, val userId: String?, val listener: StringResultCallback, val inviteId: String?)
