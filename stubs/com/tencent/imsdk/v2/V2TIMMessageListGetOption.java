// Stand-in for the Tencent IM SDK's history page request (com.tencent.imsdk.v2.V2TIMMessageListGetOption),
// part of the IM replacement (see V2TIMManager): which conversation (a user or a group), how many, which
// side of the anchor (older or newer) and the anchor (a message, or a message's sequence number), as
// V2TIMMessageManager.getHistoryMessageList reads it.
package com.tencent.imsdk.v2;

public class V2TIMMessageListGetOption {
    /** Older messages from the server, before the anchor (the newest when there is none), newest first. */
    public static final int V2TIM_GET_CLOUD_OLDER_MSG = 1;
    /** Newer messages from the server, after the anchor, oldest first. */
    public static final int V2TIM_GET_CLOUD_NEWER_MSG = 2;
    /** As the cloud ones: the messages are the server's here. */
    public static final int V2TIM_GET_LOCAL_OLDER_MSG = 3;
    public static final int V2TIM_GET_LOCAL_NEWER_MSG = 4;

    int getType = V2TIM_GET_CLOUD_OLDER_MSG;
    String userID;
    String groupID;
    int count;
    V2TIMMessage lastMsg;
    long lastMsgSeq;

    public void setGetType(int getType) {
        this.getType = getType;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** The anchor message, itself not in the page. */
    public void setLastMsg(V2TIMMessage lastMsg) {
        this.lastMsg = lastMsg;
    }

    /** The anchor by its sequence number (without a lastMsg), itself in the page. */
    public void setLastMsgSeq(long lastMsgSeq) {
        this.lastMsgSeq = lastMsgSeq;
    }
}
