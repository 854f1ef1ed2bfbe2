package cn.galvivo.im.manager;

import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.List;

import cn.galvivo.im.manager.callback.message.MessageListener;
import cn.galvivo.net.ServerHandler;

/**
 * Keeps the IM unread count for the main screen's message badge and tells its listener when
 * messages come in or are read: while the IM SDK is signed in as the app's user (the chat screens
 * sign it in through ImLoginHelper), the unread messages of all its conversations, counted again
 * whenever a conversation changes (a message came, a chat was read).
 */
public class MessageRefresher {
    private final MessageListener listener;
    private int unreadCount;

    public MessageRefresher(MessageListener listener) {
        this.listener = listener;
        V2TIMManager.getConversationManager().addConversationListener(new V2TIMConversationListener() {
            @Override
            public void onNewConversation(List<V2TIMConversation> conversationList) {
                count();
            }

            @Override
            public void onConversationChanged(List<V2TIMConversation> conversationList) {
                count();
            }
        });
        TIMManager.getInstance().addMessageListener(new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> msgs) {
                for (TIMMessage msg : msgs) {
                    MessageRefresher.this.listener.onNewMessage(msg);
                }
                return false;
            }
        });
        count();
    }

    /** Unread IM messages of all conversations, as last counted; counts again, telling the listener of a change. */
    public int getUnreadCount() {
        count();
        return unreadCount;
    }

    private void count() {
        if (!ServerHandler.isLoggedIn()) {
            setCount(0);
            return;
        }
        String imUser = V2TIMManager.getInstance().getLoginUser();
        if (imUser == null || !imUser.equals(String.valueOf(ServerHandler.getCurrentUserId()))) {
            // IM is signed in by the chat screens (ImLoginHelper); until then nothing is counted.
            setCount(0);
            return;
        }
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
            @Override
            public void onSuccess(Long total) {
                setCount(total.intValue());
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    private void setCount(int count) {
        if (count != unreadCount) {
            unreadCount = count;
            listener.onUpdate();
        }
    }
}
