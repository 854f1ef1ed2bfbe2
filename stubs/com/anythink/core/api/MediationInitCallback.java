// Stand-in for the AnyThink (TopOn) ad SDK's MediationInitCallback, which can't be had here: the
// answer to a network's initialisation.
package com.anythink.core.api;

public interface MediationInitCallback {
    void onSuccess();

    void onFail(String errorMsg);
}
