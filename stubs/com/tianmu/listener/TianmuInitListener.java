// Stand-in for the Tianmu ad SDK's init listener (com.tianmu, not in the registries).
package com.tianmu.listener;

import com.tianmu.ad.error.TianmuError;

public interface TianmuInitListener {
    void onInitFailed(TianmuError error);

    void onInitFinished();
}
