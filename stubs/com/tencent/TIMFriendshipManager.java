// Stand-in for the Tencent IM SDK v1 friendship manager (com.tencent.TIMFriendshipManager), over the IM
// replacement (com.tencent.imsdk.v2): the friend requests to the signed-in user. The app sends no friend
// request (its IM friends are the follows its server keeps, see V2TIMFriendshipManager), so none waits.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    /** The requests not yet answered, newest first. */
    public void getFutureFriends(TIMValueCallBack<List<TIMFriendFutureItem>> callback) {
        callback.onSuccess(new ArrayList<TIMFriendFutureItem>());
    }
}
