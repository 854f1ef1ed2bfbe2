package com.seldenix.ssp.adapter.taku.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.core.api.BaseAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * The YT banner, interstitial and feed places: the network answers no fill, which each adapter reports
 * to the mediation as a load error; a slot, a feed type or an express feed width the config leaves
 * out is refused before any load.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class YTAdPlacesNoFillTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> errors = new ArrayList<>();
    private final ATCustomLoadListener listener = new ATCustomLoadListener() {
        @Override
        public void onAdCacheLoaded(BaseAd... ads) {
            errors.add("loaded");
        }

        @Override
        public void onAdLoadError(String errorCode, String errorMsg) {
            errors.add(errorCode + ":" + errorMsg);
        }
    };

    private void awaitAnswer() throws InterruptedException {
        for (int i = 0; i < 1000 && errors.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Map<String, Object> extras(String slotKey, String slot) {
        Map<String, Object> serverExtras = new HashMap<>();
        serverExtras.put("app_id", "yt1");
        serverExtras.put(slotKey, slot);
        return serverExtras;
    }

    @Test
    public void banner_noFill_reportsLoadError() throws Exception {
        YTCustomerBannerAdapter adapter = new YTCustomerBannerAdapter();
        adapter.internalLoad(context, extras("slot_id", "ytb1"), Collections.emptyMap(), listener);
        awaitAnswer();
        assertEquals(Collections.singletonList("40001:no fill for ytb1"), errors);
        assertNull(adapter.getBannerView());
    }

    @Test
    public void interstitial_noFill_reportsLoadError() throws Exception {
        YTCustomerInterstitialAdapter adapter = new YTCustomerInterstitialAdapter();
        adapter.internalLoad(context, extras("unit_id", "yti1"), Collections.emptyMap(), listener);
        awaitAnswer();
        assertEquals(Collections.singletonList("40001:no fill for yti1"), errors);
        assertFalse(adapter.isAdReady());
    }

    @Test
    public void interstitial_withoutSlot_refusedBeforeLoading() {
        new YTCustomerInterstitialAdapter().internalLoad(context, extras("slot_id", ""), Collections.emptyMap(), listener);
        assertEquals(Collections.singletonList("393217:广告位id为空，请检查聚合后台下发配置!"), errors);
    }

    @Test
    public void expressFeed_noFill_reportsLoadError() throws Exception {
        Map<String, Object> serverExtras = extras("slot_id", "ytf1");
        serverExtras.put("unit_type", "express");
        serverExtras.put("width", "360");
        new YTCustomerFeedAdapter().internalLoad(context, serverExtras, Collections.emptyMap(), listener);
        awaitAnswer();
        assertEquals(Collections.singletonList("40001:no fill for ytf1"), errors);
    }

    @Test
    public void feed_withoutWidthOrType_refused() throws Exception {
        Map<String, Object> serverExtras = extras("slot_id", "ytf2");
        serverExtras.put("unit_type", "express");
        new YTCustomerFeedAdapter().internalLoad(context, serverExtras, Collections.emptyMap(), listener);
        awaitAnswer();
        new YTCustomerFeedAdapter().internalLoad(context, extras("slot_id", "ytf3"), Collections.emptyMap(), listener);
        for (int i = 0; i < 1000 && errors.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(List.of("393217:width is empty", "393217:未监测到原生广告类型标识，请检查聚合后台下发配置"), errors);
    }
}
