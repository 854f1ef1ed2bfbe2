// Stand-in for the Tencent IM SDK v1 new-message listener (com.tencent.TIMMessageListener), over the IM
// replacement (com.tencent.imsdk.v2, see V2TIMManager): told on the main thread of what other users send.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {

    /** true: the message is taken, later listeners are not told. */
    boolean onNewMessages(List<TIMMessage> msgs);
}
