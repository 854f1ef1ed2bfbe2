package cn.galvivo.bean.eventbus

import callback.StringSuccessCallback

/**
 * type，user_id,group_id,status,message
 */
class GroupApplyAgreeEvent(val groupId: String?, val isAgree: Boolean, val groupName: String?, val listener: StringSuccessCallback)
