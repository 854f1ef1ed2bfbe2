// Stand-in for the Tencent IM SDK's offline push options (com.tencent.imsdk.v2.V2TIMOfflinePushInfo),
// part of the IM replacement (see V2TIMManager); no push is sent, so none are kept.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
}
