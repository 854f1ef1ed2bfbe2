package app.im.chat;

import cn.galvivo.modules.im.model.msessage.Message;

/** The text a chat message copies as (ChatDetailView's 复制). */
public class MessageTextBuilder {
    public static String buildMessageText(Message message) {
        return message.getSummary() == null ? "" : message.getSummary().toString();
    }
}
