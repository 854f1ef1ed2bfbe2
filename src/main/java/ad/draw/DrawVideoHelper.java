/*
 * Offers two static hooks for attaching a draw-ad video listener; both ignore their arguments and
 * return at once.
 */
package ad.draw;

import com.meishu.sdk.core.ad.draw.DrawAd;

public final class DrawVideoHelper {

    public static void attachVideoListenerByTag(DrawAd.IDrawVideoListener l,
                                                int delay, String monitorId) {
        // no-op
    }

    @Deprecated
    public static void attachVideoListener(DrawAd.IDrawVideoListener l, int num, int index) {
        // no-op
    }
}
