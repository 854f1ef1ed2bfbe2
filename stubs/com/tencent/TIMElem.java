// Stand-in for the Tencent IM SDK v1 message element (com.tencent.TIMElem), over the IM replacement
// (com.tencent.imsdk.v2, see V2TIMManager).
package com.tencent;

public abstract class TIMElem {

    public abstract TIMElemType getType();
}
