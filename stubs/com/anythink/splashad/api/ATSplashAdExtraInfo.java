// Stand-in for the AnyThink (TopOn) ad SDK's ATSplashAdExtraInfo, which can't be had here.
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
    public int getDismissType() {
        return 0;
    }
}
