package cn.galvivo.bean.eventbus;

import cn.galvivo.modules.im.model.msessage.Message;

/** A chat message that changed; the chat scrolls to it. */
public class ChatMessageModifyEvent {
    private final Message message;

    public ChatMessageModifyEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
