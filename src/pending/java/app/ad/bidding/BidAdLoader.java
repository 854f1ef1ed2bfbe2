/*
 * Stores an adapter list, a callback, two bidding flags, a preload flag, a strategy, a context and
 * an ad slot. Acting as an x0_2.a_2, its single method passes all of them, plus the boolean it
 * receives, to the static f_2.a.
 */
package app.ad.bidding;

import android.content.Context;

import com.meishu.sdk.core.ad.AdSlot;
import com.meishu.sdk.core.utils.f_2;
import com.meishu.sdk.core.utils.x0_2;
import com.meishu.sdk.platform.ad_adapter.c_2;

import java.util.List;

public final class BidAdLoader implements x0_2.a_2 {
    public final List adapters;
    public final x0_2.a_2 callback;
    public final boolean isC2sBidding;
    public final boolean isS2sBidding;
    public final boolean preload;
    public final c_2 clientBidStrategy;
    public final Context context;
    public final AdSlot slot;

    public BidAdLoader(List adapters, x0_2.a_2 callback, boolean isC2sBidding, boolean isS2sBidding, boolean preload, c_2 clientBidStrategy, Context context, AdSlot slot) {
        this.clientBidStrategy = clientBidStrategy;
        this.context = context;
        this.slot = slot;
        this.preload = preload;
        this.adapters = adapters;
        this.callback = callback;
        this.isC2sBidding = isC2sBidding;
        this.isS2sBidding = isS2sBidding;
    }

    /**
     * Every field is final, so each call forwards the same captured values; only the boolean can
     * differ from one call to the next.
     */
    @Override
    public final void a(boolean value) {
        f_2.a(adapters, callback, isC2sBidding, isS2sBidding, preload, clientBidStrategy, context, slot, value);
    }
}
