package cn.galvivo.modules.im.model.bean;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

import java.util.Map;

/**
 * A row of the message tab's conversation list: an IM conversation (NomalConversation) or the
 * notification entry (NotificationConversation). The list sorts them latest first and finds a
 * conversation again by its id.
 */
public abstract class Conversation implements Comparable<Conversation> {
    /** The IM conversation's type (1 one-to-one, 2 group); 0 for the notification entry. */
    public int type;
    /** The IM conversation's id ("c2c_USER", "group_GROUP"). */
    public String identify;
    public String name;
    public int receiveOpt;
    public String iconUrl;
    /** The last message as the list shows it. */
    public String lastMsgContent;
    /** The unread count the list shows on the row. */
    public long conversationUnreadCount;
    /** Pinned at the top of the list. */
    public boolean isConversationTop;

    public abstract int getAvatar();

    public abstract SpannableStringBuilder getLastMessageSummary();

    /** Seconds. */
    public abstract long getLastMessageTime();

    public abstract long getUnreadNum();

    public abstract void setUnreadText(TextView textView, Conversation conversation, Map<String, String> identityMap);

    public abstract void setLastMessageSummary(TextView textView);

    public abstract void setRevokeMessage(TextView textView);

    public abstract void readAllMessage();

    public abstract void setLastMessage(TextView textView);

    /** The latest last message first. */
    @Override
    public int compareTo(Conversation another) {
        return Long.compare(another.getLastMessageTime(), getLastMessageTime());
    }

    /** The same conversation: the same id and type. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Conversation)) {
            return false;
        }
        Conversation that = (Conversation) o;
        return type == that.type && (identify == null ? that.identify == null : identify.equals(that.identify));
    }

    @Override
    public int hashCode() {
        return 31 * type + (identify == null ? 0 : identify.hashCode());
    }
}
