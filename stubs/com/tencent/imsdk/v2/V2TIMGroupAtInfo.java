// Stand-in for the Tencent IM SDK's @-info of a group conversation (com.tencent.imsdk.v2.V2TIMGroupAtInfo),
// part of the IM replacement (see V2TIMManager): the sequence of a message that mentions the user and its kind
// (1 the user, 2 all members). The stand-in's conversations keep no mentions, so none is made.
package com.tencent.imsdk.v2;

public class V2TIMGroupAtInfo {
    long seq;
    int atType;

    public long getSeq() {
        return seq;
    }

    public int getAtType() {
        return atType;
    }
}
