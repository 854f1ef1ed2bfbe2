package cn.galvivo.bean.eventbus

import callback.BooleanCallback

//continue分享到群聊
class GroupHasMemberEvent(val groupId: String?, val isAgree: Boolean, val groupName: String?, val listener: BooleanCallback)
