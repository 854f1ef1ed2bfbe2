// Stand-in for the AnyThink (TopOn) ad SDK's ATNetworkConfirmInfo, which can't be had here.
package com.anythink.core.api;

public class ATNetworkConfirmInfo {
}
