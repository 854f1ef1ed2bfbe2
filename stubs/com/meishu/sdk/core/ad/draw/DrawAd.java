// Stand-in for Meishu's ad SDK (com.meishu.sdk.core.ad.draw) DrawAd, which can't be had here: only
// the video listener type that ad.draw.DrawVideoHelper takes (it calls nothing on it).
package com.meishu.sdk.core.ad.draw;

public interface DrawAd {
    interface IDrawVideoListener {
    }
}
