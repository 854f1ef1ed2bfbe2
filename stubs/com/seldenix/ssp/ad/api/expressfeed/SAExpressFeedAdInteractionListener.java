// Stand-in for the Seldenix (YT) SSP ad SDK's express feed interaction listener (not in the sources nor the registries).
package com.seldenix.ssp.ad.api.expressfeed;

import android.view.View;

public interface SAExpressFeedAdInteractionListener {
    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onRenderSuccess(View view);

    void onRenderFail(int code, String message);
}
