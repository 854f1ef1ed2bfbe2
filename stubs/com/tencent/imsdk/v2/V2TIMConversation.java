// Stand-in for the Tencent IM SDK's conversation (com.tencent.imsdk.v2.V2TIMConversation), part of the
// IM replacement (see V2TIMManager): a one-to-one or group conversation as the server stand-in lists it.
package com.tencent.imsdk.v2;

import org.json.JSONObject;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    String conversationID;
    String userID;
    String groupID;
    int type = V2TIM_C2C;
    String showName;
    String faceUrl;
    int unreadCount;
    long orderKey;
    V2TIMMessage lastMessage;

    public String getConversationID() {
        return conversationID;
    }

    public int getType() {
        return type;
    }

    public String getUserID() {
        return userID;
    }

    /** The group of a group conversation, null for a one-to-one one. */
    public String getGroupID() {
        return groupID;
    }

    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getOrderKey() {
        return orderKey;
    }

    /** A group conversation's group type (the app's groups are public groups), null for a one-to-one one. */
    public String getGroupType() {
        return type == V2TIM_GROUP ? "Public" : null;
    }

    /** The receive option (0 receive all); only groups have another, kept on V2TIMGroupInfo. */
    public int getRecvOpt() {
        return 0;
    }

    /** The mentions of the user in the group's unread messages; the stand-in keeps none. */
    public java.util.List<V2TIMGroupAtInfo> getGroupAtInfoList() {
        return new java.util.ArrayList<>();
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    static V2TIMConversation fromJson(JSONObject c, String me) {
        V2TIMConversation conversation = new V2TIMConversation();
        conversation.conversationID = c.optString("conversation_id");
        conversation.type = c.optInt("type", V2TIM_C2C);
        conversation.userID = c.has("user_id") ? c.optString("user_id") : null;
        conversation.groupID = c.has("group_id") ? c.optString("group_id") : null;
        conversation.showName = c.optString("show_name");
        conversation.faceUrl = c.optString("face_url");
        conversation.unreadCount = c.optInt("unread_count");
        conversation.orderKey = c.optLong("order_key");
        JSONObject last = c.optJSONObject("last_message");
        conversation.lastMessage = last == null ? null : V2TIMMessage.fromJson(last, me);
        return conversation;
    }
}
