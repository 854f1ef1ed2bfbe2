// Stand-in for the Tencent IM SDK's full group member profile (com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo),
// part of the IM replacement (see V2TIMManager): what V2TIMGroupManager.setGroupMemberInfo sets.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberFullInfo extends V2TIMGroupMemberInfo {
    // The member's role in the group, as /im/group/members answers it
    public static final int V2TIM_GROUP_MEMBER_ROLE_MEMBER = 200;
    public static final int V2TIM_GROUP_MEMBER_ROLE_ADMIN = 300;
    public static final int V2TIM_GROUP_MEMBER_ROLE_SUPER = 400;

    int role = V2TIM_GROUP_MEMBER_ROLE_MEMBER;

    public int getRole() {
        return role;
    }
}
