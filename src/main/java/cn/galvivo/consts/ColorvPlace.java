package cn.galvivo.consts;

/**
 * Where a work was opened from, reported with it as "place" (its name()).
 */
public enum ColorvPlace {
    web,
    notification,
    discover,
    hot_page,
    search,
    chat_detail,
    single_topic,
    quan,
    pk_topic_page,
    user_detail,
    /** The older message list (ui.activity.hanlder.MessageAdapter). */
    message
}
