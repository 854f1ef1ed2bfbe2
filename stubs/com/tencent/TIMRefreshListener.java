// Stand-in for the Tencent IM SDK v1 refresh listener (com.tencent.TIMRefreshListener), over the IM
// replacement (com.tencent.imsdk.v2, see V2TIMManager): told by TIMManager when conversations change.
package com.tencent;

import java.util.List;

public interface TIMRefreshListener {

    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
