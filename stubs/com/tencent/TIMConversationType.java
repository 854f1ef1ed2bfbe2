// Stand-in for the Tencent IM SDK v1 conversation kinds (com.tencent.TIMConversationType), over the IM
// replacement (com.tencent.imsdk.v2, see V2TIMManager), which keeps one-to-one conversations only.
package com.tencent;

public enum TIMConversationType {
    Invalid, C2C, Group, System
}
