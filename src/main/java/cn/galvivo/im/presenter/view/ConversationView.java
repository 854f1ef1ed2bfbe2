package cn.galvivo.im.presenter.view;

import com.tencent.TIMConversation;
import com.tencent.TIMMessage;

import java.util.List;

/**
 * What ConversationPresenter tells the conversation list (ChatHomeActivity).
 */
public interface ConversationView {

    /** The user's conversations, before their last messages come (updateMessage). */
    void onConversationsLoaded(List<TIMConversation> conversations);

    /** A conversation's last message, or a new one; null only asks for a redraw. */
    void updateMessage(TIMMessage message);

    /** The rows changed (an unread count): sort and draw them again. */
    void refreshList();
}
