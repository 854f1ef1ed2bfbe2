// Stand-in for the Tencent IM SDK v1 friend request (com.tencent.TIMFriendFutureItem): who asked to be a
// friend, with what words, when. The IM replacement keeps no friend requests (see TIMFriendshipManager).
package com.tencent;

public class TIMFriendFutureItem {
    private final String identifier;
    private final String addWording;
    private final long addTime;

    public TIMFriendFutureItem(String identifier, String addWording, long addTime) {
        this.identifier = identifier;
        this.addWording = addWording;
        this.addTime = addTime;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getAddWording() {
        return addWording;
    }

    /** Seconds. */
    public long getAddTime() {
        return addTime;
    }
}
