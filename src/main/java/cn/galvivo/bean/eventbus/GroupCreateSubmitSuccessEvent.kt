package cn.galvivo.bean.eventbus

/**
 * 建群申请提交成功: the create steps (edit info, reason) post it once the application is sent, and
 * the earlier steps (pre-create, categories, edit info) close on it. msg is what the sender gives.
 */
class GroupCreateSubmitSuccessEvent(val msg: String?)
