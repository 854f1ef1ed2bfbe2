// Stand-in for the Tencent IM SDK's friendship manager (com.tencent.imsdk.v2.V2TIMFriendshipManager),
// part of the IM replacement (see V2TIMManager): the signed-in user's blacklist, kept by the server
// stand-in (a blocked user's messages to this user are refused with 20007), and the user's friends as
// the server keeps them (the app's server makes a followed user a friend: /im/friend/check, /info).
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
                    // Each blacklist entry here carries only the user id, with no remark or
                    // profile, unlike the Tencent IM SDK, whose blacklist entries also carry the
                    // user's profile.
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

    /** Each user's relation to the signed-in user (0 none, 1 in my list, 2 I am in theirs, 3 both; checkType 1: my list only). */
    public void checkFriend(List<String> userIDList, int checkType, V2TIMValueCallback<List<V2TIMFriendCheckResult>> callback) {
        friends("/im/friend/check", V2TIMManager.json("user_ids", new JSONArray(userIDList), "check_type", checkType), callback, o -> {
            V2TIMFriendCheckResult r = new V2TIMFriendCheckResult();
            r.userID = o.optString("user_id");
            r.resultType = o.optInt("relation");
            return r;
        });
    }

    /** Each user asked for, with the friend entry (remark, profile) when the user is in my list. */
    public void getFriendsInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        friends("/im/friend/info", V2TIMManager.json("user_ids", new JSONArray(userIDList)), callback, o -> {
            V2TIMFriendInfoResult r = new V2TIMFriendInfoResult();
            if ((o.optInt("relation") & 1) != 0) {
                r.friendInfo = new V2TIMFriendInfo();
                r.friendInfo.userID = o.optString("user_id");
                r.friendInfo.friendRemark = o.optString("remark");
                r.friendInfo.userProfile = new V2TIMUserFullInfo(o.optString("user_id"), o.optString("nick"), o.optString("face_url"));
            }
            return r;
        });
    }

    private <T> void friends(String path, JSONObject body, final V2TIMValueCallback<List<T>> callback, final java.util.function.Function<JSONObject, T> each) {
        V2TIMManager.getInstance().call(path, body, new V2TIMValueCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                List<T> list = new ArrayList<>();
                JSONArray results = (JSONArray) data;
                for (int i = 0; i < results.length(); i++) {
                    list.add(each.apply(results.optJSONObject(i)));
                }
                callback.onSuccess(list);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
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
                    // Only the user id and result code are filled; resultInfo stays null in this
                    // stub, unlike the SDK, which can also give a text for the result.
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
