/*
 * Adapts the IM SDK's V2 friendship blacklist calls to callers that use the older TIMValueCallBack
 * types. Fetching the list turns each V2TIMFriendInfo into its user ID. Adding and removing share
 * one adapter that wraps each V2TIMFriendOperationResult in a TIMFriendResult. Errors pass through
 * as the SDK's code and description, and the class keeps no state between calls.
 */
package cn.galvivo.im.helper;

import com.tencent.TIMFriendResult;
import com.tencent.TIMValueCallBack;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's IM blacklist: users whose messages the IM server refuses to deliver to
 * this user.
 */
public class FriendRefresher {

    public static void getBlackList(final TIMValueCallBack<List<String>> callback) {
        V2TIMManager.getFriendshipManager().getBlackList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> list) {
                // The IDs keep the SDK's order, and an empty blacklist gives the caller an empty
                // list.
                List<String> ids = new ArrayList<>();
                for (V2TIMFriendInfo info : list) {
                    ids.add(info.getUserID());
                }
                callback.onSuccess(ids);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    public static void addToBlackList(List<String> ids, TIMValueCallBack<List<TIMFriendResult>> callback) {
        // Add and remove both answer with one TIMFriendResult for each operation result the SDK
        // reports, built by results().
        V2TIMManager.getFriendshipManager().addToBlackList(ids, results(callback));
    }

    public static void removeFromBlackList(List<String> ids, TIMValueCallBack<List<TIMFriendResult>> callback) {
        V2TIMManager.getFriendshipManager().deleteFromBlackList(ids, results(callback));
    }

    /**
     * Each request gets a fresh adapter bound to its own callback, so calls running at the same
     * time never share a callback.
     */
    private static V2TIMValueCallback<List<V2TIMFriendOperationResult>> results(final TIMValueCallBack<List<TIMFriendResult>> callback) {
        return new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> list) {
                List<TIMFriendResult> results = new ArrayList<>();
                for (V2TIMFriendOperationResult r : list) {
                    results.add(new TIMFriendResult(r));
                }
                callback.onSuccess(results);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        };
    }
}
