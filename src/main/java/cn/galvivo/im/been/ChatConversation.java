package cn.galvivo.im.been;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;

import cn.galvivo.ormlite.model.User;

/**
 * A chat with one user (or a group) in the conversation list: its IM conversation, the user the
 * list loads for it and its last message.
 */
public class ChatConversation extends Conversation {
    private final TIMConversation conversation;
    private User user;
    private IMMessage lastMessage;

    public ChatConversation(TIMConversation conversation) {
        this.conversation = conversation;
    }

    public String getPeer() {
        return conversation.getPeer();
    }

    public TIMConversationType getType() {
        return conversation.getType();
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public User getUser() {
        return user;
    }

    public void setLastMessage(IMMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    /** The user's name, the peer's id until it is known. */
    @Override
    public String getName() {
        return user != null && user.getName() != null ? user.getName() : getPeer();
    }

    @Override
    public CharSequence getLastMessageSummary() {
        return lastMessage == null ? "" : lastMessage.getSummary();
    }

    @Override
    public long getLastMessageTime() {
        return lastMessage == null ? 0 : lastMessage.getMessage().timestamp();
    }

    @Override
    public long getUnreadNum() {
        return conversation.getUnreadMessageNum();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChatConversation)) {
            return false;
        }
        ChatConversation that = (ChatConversation) o;
        return getType() == that.getType() && getPeer().equals(that.getPeer());
    }

    @Override
    public int hashCode() {
        return 31 * getType().hashCode() + getPeer().hashCode();
    }
}
