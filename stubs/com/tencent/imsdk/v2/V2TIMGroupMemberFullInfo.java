// Stand-in for the Tencent IM SDK's full group member profile (com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo),
// part of the IM replacement (see V2TIMManager): what V2TIMGroupManager.setGroupMemberInfo sets.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberFullInfo extends V2TIMGroupMemberInfo {
}
