package cn.galvivo.im.been;

import cn.galvivo.ormlite.model.User;

/**
 * A row of the older chat's conversation list (ChatHomeActivity): a chat with one user or group
 * (ChatConversation) or the friend requests (FriendshipConversation).
 */
public abstract class Conversation implements Comparable<Conversation> {

    /** The other user of the row (null where it has none). */
    public abstract User getUser();

    public abstract String getName();

    public abstract CharSequence getLastMessageSummary();

    /** Seconds. */
    public abstract long getLastMessageTime();

    public abstract long getUnreadNum();

    /** The latest last message first. */
    @Override
    public int compareTo(Conversation another) {
        return Long.compare(another.getLastMessageTime(), getLastMessageTime());
    }
}
