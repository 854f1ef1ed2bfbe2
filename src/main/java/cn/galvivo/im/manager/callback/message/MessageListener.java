package cn.galvivo.im.manager.callback.message;

import com.tencent.TIMMessage;

/**
 * Told by MessageRefresher when the IM messages change.
 */
public interface MessageListener {
    /** The conversations were updated (read state, removals). */
    void onUpdate();

    /** The conversation list was reloaded. */
    void onRefresh();

    /** A new message came in. */
    void onNewMessage(TIMMessage msg);
}
