// Stand-in for the Tencent IM SDK v1 entry (com.tencent.TIMManager), over the IM replacement
// (com.tencent.imsdk.v2, see V2TIMManager): conversations by peer, and the new-message listeners, told
// of what other users send (V2TIMAdvancedMsgListener.onRecvNewMessage). The user's conversation
// list (V2TIMConversationManager: the server stand-in keeps it, so it is answered through a callback), a
// conversation deleted, and the refresh listener told when the IM replacement says a conversation changed.
package com.tencent;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import java.util.ArrayList;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final V2TIMAdvancedMsgListener bridge = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            List<TIMMessage> messages = Collections.singletonList(TIMMessage.fromV2(msg));
            for (TIMMessageListener listener : listeners) {
                if (listener.onNewMessages(messages)) {
                    break;
                }
            }
        }
    };

    private TIMRefreshListener refreshListener;
    private final V2TIMConversationListener conversationBridge = new V2TIMConversationListener() {
        @Override
        public void onNewConversation(List<V2TIMConversation> conversationList) {
            refreshed(conversationList);
        }

        @Override
        public void onConversationChanged(List<V2TIMConversation> conversationList) {
            refreshed(conversationList);
        }
    };

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        V2TIMManager.getMessageManager().addAdvancedMsgListener(bridge);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(bridge);
        }
    }

    /** The vendor token for offline pushes of chat messages; the IM replacement sends none, so it is not kept. */
    public void setOfflinePushToken(TIMOfflinePushToken token) {
    }

    public String getLoginUser() {
        return V2TIMManager.getInstance().getLoginUser();
    }

    /** The signed-in user's conversations, latest first, each with its unread count. */
    public void getConversationList(final TIMValueCallBack<List<TIMConversation>> callback) {
        V2TIMManager.getConversationManager().getConversationList(0, Integer.MAX_VALUE, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                callback.onSuccess(conversations(result.getConversationList()));
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /** Deletes the conversation with peer for the signed-in user (the server stand-in forgets it). */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        TIMConversation conversation = new TIMConversation(type, peer);
        TIMConversation.UNREAD.remove(conversation.id());
        V2TIMManager.getConversationManager().deleteConversation(conversation.id(), (V2TIMCallback) null);
        return true;
    }

    /** Told when a conversation changes (a message sent, received or read); null stops it. */
    public void setRefreshListener(TIMRefreshListener listener) {
        refreshListener = listener;
        if (listener == null) {
            V2TIMManager.getConversationManager().removeConversationListener(conversationBridge);
        } else {
            V2TIMManager.getConversationManager().addConversationListener(conversationBridge);
        }
    }

    private void refreshed(List<V2TIMConversation> changed) {
        List<TIMConversation> list = conversations(changed);
        TIMRefreshListener listener = refreshListener;
        if (listener != null) {
            listener.onRefreshConversation(list);
        }
    }

    private static List<TIMConversation> conversations(List<V2TIMConversation> v2) {
        List<TIMConversation> list = new ArrayList<>();
        for (V2TIMConversation c : v2) {
            boolean group = c.getType() == V2TIMConversation.V2TIM_GROUP;
            TIMConversation conversation = new TIMConversation(group ? TIMConversationType.Group : TIMConversationType.C2C,
                    group ? c.getGroupID() : c.getUserID());
            TIMConversation.UNREAD.put(conversation.id(), (long) c.getUnreadCount());
            list.add(conversation);
        }
        return list;
    }
}
