package cn.galvivo.im.manager;

import com.tencent.TIMMessage;

import cn.galvivo.im.manager.callback.message.MessageListener;

/**
 * Keeps the IM unread count for the main screen's message badge and tells its listener when
 * messages come in or are read. The IM SDK is a stand-in here, so no message arrives.
 */
public class MessageRefresher {
    private final MessageListener listener;
    private int unreadCount;

    public MessageRefresher(MessageListener listener) {
        this.listener = listener;
    }

    /** Unread IM messages received since the messages were last read. */
    public int getUnreadCount() {
        return unreadCount;
    }
}
