// Stand-in for the Tencent IM SDK's group manager (com.tencent.imsdk.v2.V2TIMGroupManager), part of the
// IM replacement (see V2TIMManager): a group's all-members mute, kept by the server stand-in
// (POST /im/group/set_info), and the groups' profiles (POST /im/group/info); a member's name card
// (POST /im/group/member/set_info) and the chat rooms the user joined (POST /im/group/joined, see
// stubs/server/Live_common_Endpoints).
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class V2TIMGroupManager {

    V2TIMGroupManager() {
    }

    /** Sets the group's all-members mute; an unknown group is refused (10010). */
    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        V2TIMManager.getInstance().call("/im/group/set_info",
                V2TIMManager.json("group_id", info.getGroupID(), "all_muted", info.isAllMuted()),
                V2TIMManager.voidCallback(callback));
    }

    /** The groups' profiles, one result per id (result code 10010 for no such group). */
    public void getGroupsInfo(List<String> groupIDList, final V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        V2TIMManager.getInstance().call("/im/group/info", V2TIMManager.json("group_ids", new JSONArray(groupIDList)),
                new V2TIMValueCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        JSONArray list = (JSONArray) data;
                        List<V2TIMGroupInfoResult> results = new ArrayList<>();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject o = list.optJSONObject(i);
                            V2TIMGroupInfoResult result = new V2TIMGroupInfoResult();
                            result.resultCode = o.optInt("result_code");
                            V2TIMGroupInfo info = new V2TIMGroupInfo();
                            info.setGroupID(o.optString("group_id"));
                            info.setAllMuted(o.optBoolean("all_muted"));
                            info.groupName = o.optString("name");
                            info.faceUrl = o.optString("face_url");
                            info.memberCount = o.optInt("member_count");
                            info.recvOpt = o.optInt("recv_opt");
                            result.groupInfo = info;
                            results.add(result);
                        }
                        callback.onSuccess(results);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.onError(code, desc);
                    }
                });
    }

    /** Sets the member's name card in the group (the live room sets the user's own). */
    /** The group's members of these ids, with name, face and role; 10010 for no such group. */
    public void getGroupMembersInfo(String groupID, List<String> memberList, final V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> callback) {
        V2TIMManager.getInstance().call("/im/group/members", V2TIMManager.json("group_id", groupID, "user_ids", new org.json.JSONArray(memberList)),
                new V2TIMValueCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        List<V2TIMGroupMemberFullInfo> infos = new java.util.ArrayList<>();
                        org.json.JSONArray got = (org.json.JSONArray) data;
                        for (int i = 0; i < got.length(); i++) {
                            org.json.JSONObject o = got.optJSONObject(i);
                            V2TIMGroupMemberFullInfo info = new V2TIMGroupMemberFullInfo();
                            info.setUserID(o.optString("user_id"));
                            info.setNickName(o.optString("nick"));
                            info.setFaceUrl(o.optString("face_url"));
                            info.role = o.optInt("role", V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER);
                            infos.add(info);
                        }
                        callback.onSuccess(infos);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.onError(code, desc);
                    }
                });
    }

    public void setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info, V2TIMCallback callback) {
        V2TIMManager.getInstance().call("/im/group/member/set_info",
                V2TIMManager.json("group_id", groupID, "user_id", info.getUserID(), "name_card", info.getNameCard()),
                V2TIMManager.voidCallback(callback));
    }

    /** The chat rooms (live and KTV rooms' groups) the signed-in user has joined. */
    public void getJoinedGroupList(final V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        V2TIMManager.getInstance().call("/im/group/joined", new JSONObject(), new V2TIMValueCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                JSONArray list = (JSONArray) data;
                List<V2TIMGroupInfo> groups = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.optJSONObject(i);
                    V2TIMGroupInfo info = new V2TIMGroupInfo();
                    info.setGroupID(o.optString("group_id"));
                    info.memberCount = o.optInt("member_count");
                    groups.add(info);
                }
                callback.onSuccess(groups);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }
}
