// Stand-in for the Tencent IM SDK v1 message states (com.tencent.TIMMessageStatus), over the IM
// replacement (com.tencent.imsdk.v2, see V2TIMManager).
package com.tencent;

public enum TIMMessageStatus {
    Sending, SendSucc, SendFail
}
