package cn.galvivo.conversation.bean

/**
 * 通用会话
 */
data class GeneralConversationBean(var notices: MutableList<NoticeBean>?, var notification_count: Int) {


}
