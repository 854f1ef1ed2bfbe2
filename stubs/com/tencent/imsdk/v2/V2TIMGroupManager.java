// Stand-in for the Tencent IM SDK's group manager (com.tencent.imsdk.v2.V2TIMGroupManager), part of the
// IM replacement (see V2TIMManager): a group's all-members mute, kept by the server stand-in
// (POST /im/group/set_info).
package com.tencent.imsdk.v2;

public class V2TIMGroupManager {

    V2TIMGroupManager() {
    }

    /** Sets the group's all-members mute; an unknown group is refused (10010). */
    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        V2TIMManager.getInstance().call("/im/group/set_info",
                V2TIMManager.json("group_id", info.getGroupID(), "all_muted", info.isAllMuted()),
                V2TIMManager.voidCallback(callback));
    }
}
