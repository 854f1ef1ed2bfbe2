// Stand-in for the BeiZi ad SDK's ad listener (com.beizi.fusion, not in the registries).
package com.beizi.fusion;

public interface AdListener {
    void onAdShown();

    void onAdLoaded();

    void onAdTick(long millisUntilFinished);

    void onAdFailedToLoad(int errorCode);

    void onAdClosed();

    void onAdClicked();
}
