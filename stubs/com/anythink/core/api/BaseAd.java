// Stand-in for the AnyThink (TopOn) ad SDK's BaseAd, which can't be had here: an ad a custom
// adapter hands back with its load or bid result. No ad is ever made here.
package com.anythink.core.api;

public abstract class BaseAd {
}
