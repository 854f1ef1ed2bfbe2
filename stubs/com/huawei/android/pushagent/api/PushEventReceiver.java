// Stand-in for the Huawei Push 2.x SDK's event receiver (com.huawei.android.pushagent.api, not in the
// registries): the callbacks of its PushReceiver base; nothing calls them by itself here.
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends PushReceiver {
}
