// Stand-in for the Tencent IM SDK v1 conversation (com.tencent.TIMConversation), over the IM
// replacement (com.tencent.imsdk.v2, see V2TIMManager): a one-to-one conversation with peer, or a
// group's (type Group, peer the group's id); sending, history pages (newest first) and marking it
// read go through V2TIMMessageManager. Its unread count is the one the server stand-in last gave
// for it (the conversation list, or a change the IM replacement told of), as the SDK reads its local count.
package com.tencent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    /** The unread counts by conversation id ("c2c_" or "group_" and the peer), as last told. */
    static final Map<String, Long> UNREAD = new ConcurrentHashMap<>();
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** Sends (or sends again, after a failure) msg to the peer; the answer comes on the main thread. */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        msg.peer = peer;
        boolean group = type == TIMConversationType.Group;
        V2TIMManager.getMessageManager().sendMessage(msg.toV2(), group ? null : peer, group ? peer : null, 0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(V2TIMMessage sent) {
                callback.onSuccess(msg);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /** count messages before lastMsg (the newest when null), newest first. */
    public void getMessage(int count, TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> callback) {
        V2TIMValueCallback<List<V2TIMMessage>> page = new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onSuccess(List<V2TIMMessage> list) {
                        List<TIMMessage> messages = new ArrayList<>();
                        for (V2TIMMessage m : list) {
                            messages.add(TIMMessage.fromV2(m));
                        }
                        callback.onSuccess(messages);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.onError(code, desc);
                    }
                };
        if (type == TIMConversationType.Group) {
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(peer, count, lastMsg == null ? null : lastMsg.toV2(), page);
        } else {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(peer, count, lastMsg == null ? null : lastMsg.toV2(), page);
        }
    }

    /** The unread messages of this conversation, as the server stand-in last told of them. */
    public long getUnreadMessageNum() {
        Long count = UNREAD.get(id());
        return count == null ? 0 : count;
    }

    String id() {
        return (type == TIMConversationType.Group ? "group_" : "c2c_") + peer;
    }

    public void setReadMessage() {
        UNREAD.remove(id());
        if (type == TIMConversationType.Group) {
            V2TIMManager.getMessageManager().markGroupMessageAsRead(peer, null);
        } else {
            V2TIMManager.getMessageManager().markC2CMessageAsRead(peer, null);
        }
    }

    /** Hides the history with the peer for the signed-in user. */
    public void clearMessages(final TIMCallBack callback) {
        V2TIMManager.getMessageManager().clearC2CHistoryMessage(peer, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }
}
