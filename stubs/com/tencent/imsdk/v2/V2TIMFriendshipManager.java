// Stand-in for the Tencent IM SDK's friendship manager (com.tencent.imsdk.v2.V2TIMFriendshipManager),
// part of the IM replacement (see V2TIMManager): the signed-in user's blacklist, kept by the server
// stand-in (a blocked user's messages to this user are refused with 20007).
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class V2TIMFriendshipManager {

    V2TIMFriendshipManager() {
    }

    public void addToBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        change("/im/blacklist/add", userIDList, callback);
    }

    public void deleteFromBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        change("/im/blacklist/delete", userIDList, callback);
    }

    public void getBlackList(final V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        V2TIMManager.getInstance().call("/im/blacklist/get", new JSONObject(), new V2TIMValueCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                List<V2TIMFriendInfo> list = new ArrayList<>();
                JSONArray ids = (JSONArray) data;
                for (int i = 0; i < ids.length(); i++) {
                    V2TIMFriendInfo info = new V2TIMFriendInfo();
                    info.userID = ids.optString(i);
                    list.add(info);
                }
                callback.onSuccess(list);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /**
     * The app makes no IM friends (it adds none), so each user checked has no relation (0) and each
     * user asked for has no friend entry.
     */
    public void checkFriend(List<String> userIDList, int checkType, V2TIMValueCallback<List<V2TIMFriendCheckResult>> callback) {
        List<V2TIMFriendCheckResult> list = new ArrayList<>();
        for (String id : userIDList) {
            V2TIMFriendCheckResult r = new V2TIMFriendCheckResult();
            r.userID = id;
            list.add(r);
        }
        callback.onSuccess(list);
    }

    public void getFriendsInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        List<V2TIMFriendInfoResult> list = new ArrayList<>();
        for (String id : userIDList) {
            list.add(new V2TIMFriendInfoResult());
        }
        callback.onSuccess(list);
    }

    private void change(String path, List<String> userIDList, final V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        V2TIMManager.getInstance().call(path, V2TIMManager.json("user_ids", new JSONArray(userIDList)), new V2TIMValueCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                List<V2TIMFriendOperationResult> list = new ArrayList<>();
                JSONArray results = (JSONArray) data;
                for (int i = 0; i < results.length(); i++) {
                    V2TIMFriendOperationResult r = new V2TIMFriendOperationResult();
                    r.userID = results.optJSONObject(i).optString("user_id");
                    r.resultCode = results.optJSONObject(i).optInt("result_code");
                    list.add(r);
                }
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        });
    }
}
