// Stand-in for the Tencent IM SDK's conversation listener (com.tencent.imsdk.v2.V2TIMConversationListener),
// part of the IM replacement (see V2TIMManager): told when a message makes a conversation new or changes it,
// and of the total unread count then.
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMConversationListener {

    public void onNewConversation(List<V2TIMConversation> conversationList) {
    }

    public void onConversationChanged(List<V2TIMConversation> conversationList) {
    }

    /** The unread messages of all conversations, after a conversation changed. */
    public void onTotalUnreadMessageCountChanged(long totalUnreadCount) {
    }
}
