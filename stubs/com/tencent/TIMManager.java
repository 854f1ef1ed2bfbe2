// Stand-in for the Tencent IM SDK v1 entry (com.tencent.TIMManager), over the IM replacement
// (com.tencent.imsdk.v2, see V2TIMManager): conversations by peer, and the new-message listeners, told
// of what other users send (V2TIMAdvancedMsgListener.onRecvNewMessage).
package com.tencent;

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
}
