// Stand-in for the Tencent IM SDK's conversation manager (com.tencent.imsdk.v2.V2TIMConversationManager),
// part of the IM replacement (see V2TIMManager): the signed-in user's one-to-one and group conversations as the
// server stand-in keeps them (latest message first, unread counts), and the listeners told when a
// message sent, received or read changes one.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class V2TIMConversationManager {
    final List<V2TIMConversationListener> listeners = new CopyOnWriteArrayList<>();
    /** The conversations the listeners were told of, by id. */
    private final Set<String> known = new HashSet<>();

    V2TIMConversationManager() {
    }

    public void addConversationListener(V2TIMConversationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        listeners.remove(listener);
    }

    /** count conversations from nextSeq (0 for the first page). */
    public void getConversationList(long nextSeq, int count, final V2TIMValueCallback<V2TIMConversationResult> callback) {
        V2TIMManager.getInstance().call("/im/conversations", V2TIMManager.json("next_seq", nextSeq, "count", count),
                new V2TIMValueCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        JSONObject page = (JSONObject) data;
                        V2TIMConversationResult result = new V2TIMConversationResult();
                        result.nextSeq = page.optLong("next_seq");
                        result.finished = page.optBoolean("is_finished");
                        JSONArray list = page.optJSONArray("conversations");
                        for (int i = 0; list != null && i < list.length(); i++) {
                            V2TIMConversation c = V2TIMConversation.fromJson(list.optJSONObject(i), V2TIMManager.getInstance().getLoginUser());
                            known.add(c.conversationID);
                            result.conversationList.add(c);
                        }
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.onError(code, desc);
                    }
                });
    }

    /** The conversation of this id; one not chatted in yet is answered empty, as the SDK does. */
    public void getConversation(final String conversationID, final V2TIMValueCallback<V2TIMConversation> callback) {
        getConversationList(Collections.singletonList(conversationID), new V2TIMValueCallback<List<V2TIMConversation>>() {
            @Override
            public void onSuccess(List<V2TIMConversation> list) {
                if (!list.isEmpty()) {
                    callback.onSuccess(list.get(0));
                    return;
                }
                V2TIMConversation c = new V2TIMConversation();
                c.conversationID = conversationID;
                if (conversationID.startsWith("group_")) {
                    c.type = V2TIMConversation.V2TIM_GROUP;
                    c.groupID = conversationID.substring("group_".length());
                } else {
                    c.userID = conversationID.startsWith("c2c_") ? conversationID.substring("c2c_".length()) : conversationID;
                }
                callback.onSuccess(c);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /** The conversations of these ids ("c2c_" and a user id, "group_" and a group id) the user has. */
    public void getConversationList(final List<String> conversationIDList, final V2TIMValueCallback<List<V2TIMConversation>> callback) {
        getConversationList(0, Integer.MAX_VALUE, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                List<V2TIMConversation> found = new ArrayList<>();
                for (V2TIMConversation c : result.conversationList) {
                    if (conversationIDList.contains(c.conversationID)) {
                        found.add(c);
                    }
                }
                callback.onSuccess(found);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /** conversationID: "c2c_" and the other user's id (group conversations are not deleted here). */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        known.remove(conversationID);
        V2TIMManager.getInstance().call("/im/conversation/delete",
                V2TIMManager.json("peer", conversationID.replaceFirst("^c2c_", "")), V2TIMManager.voidCallback(callback));
    }

    /** The sum of the unread counts of all conversations. */
    public void getTotalUnreadMessageCount(final V2TIMValueCallback<Long> callback) {
        getConversationList(0, Integer.MAX_VALUE, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                long total = 0;
                for (V2TIMConversation c : result.conversationList) {
                    total += c.unreadCount;
                }
                callback.onSuccess(total);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /**
     * After a sign-in, as the SDK's conversation sync does, the listeners are told of the
     * user's conversations as the server has them (onNewConversation), then of the total unread count.
     */
    void syncAfterLogin() {
        if (listeners.isEmpty()) {
            return;
        }
        getConversationList(0, Integer.MAX_VALUE, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                long total = 0;
                for (V2TIMConversation c : result.conversationList) {
                    total += c.unreadCount;
                    known.add(c.conversationID);
                }
                if (!result.conversationList.isEmpty()) {
                    for (V2TIMConversationListener listener : listeners) {
                        listener.onNewConversation(new ArrayList<>(result.conversationList));
                    }
                }
                for (V2TIMConversationListener listener : listeners) {
                    listener.onTotalUnreadMessageCountChanged(total);
                }
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    /** Tells the listeners of the conversation ("c2c_" and a user id, "group_" and a group id) as the server has it now. */
    void refresh(final String conversationID) {
        if (listeners.isEmpty()) {
            return;
        }
        final boolean isNew = !known.contains(conversationID);
        getConversationList(0, Integer.MAX_VALUE, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                long total = 0;
                for (V2TIMConversation c : result.conversationList) {
                    total += c.unreadCount;
                }
                for (V2TIMConversation c : result.conversationList) {
                    if (!c.conversationID.equals(conversationID)) {
                        continue;
                    }
                    List<V2TIMConversation> changed = new ArrayList<>(Collections.singletonList(c));
                    for (V2TIMConversationListener listener : listeners) {
                        if (isNew) {
                            listener.onNewConversation(changed);
                        } else {
                            listener.onConversationChanged(changed);
                        }
                    }
                }
                for (V2TIMConversationListener listener : listeners) {
                    listener.onTotalUnreadMessageCountChanged(total);
                }
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }
}
