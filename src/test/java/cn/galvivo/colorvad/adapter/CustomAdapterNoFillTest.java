/*
 * Loads each custom splash adapter through internalLoad with a listener that records every
 * callback in errors, as "code:message" or as "loaded", so each test compares that list. The
 * looper is paused, so load idles the main looper to deliver callbacks posted there. The YT
 * adapter answers later and is polled by awaitAnswer. For Tianmu only the code before the first
 * colon is compared.
 */
package cn.galvivo.colorvad.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.anythink.core.api.ATBaseAdAdapter;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.core.api.BaseAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.seldenix.ssp.adapter.taku.custom.YTCustomerSplashAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * The custom splash adapters the mediation layer loads (BeiZi, Tianmu, YT): their ad networks answer no
 * fill, and each adapter reports that to the mediation layer as a load error with the network's code;
 * a BeiZi config without its placement is refused at once.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CustomAdapterNoFillTest {

    /**
     * The Robolectric application context, shared by every load in the test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test method, so this list starts empty each time; a
     * "loaded" entry would mean an unexpected fill.
     */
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

    private void load(ATBaseAdAdapter adapter, String custom) {
        // BeiZi and Tianmu read their ids from a single JSON string under "custom", while the YT
        // test passes app_id and slot_id as separate extras.
        Map<String, Object> serverExtras = Collections.singletonMap("custom", custom);
        adapter.internalLoad(context, serverExtras, Collections.emptyMap(), listener);
        // With the looper paused, callbacks posted to the main thread run only when it is idled
        // here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitAnswer() throws InterruptedException {
        // Polls up to 1000 times 20 ms, about 20 s, idling the looper after each sleep, and stops
        // at the first recorded answer. A timeout returns quietly, so the caller's assertion
        // reports it.
        for (int i = 0; i < 1000 && errors.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void beizi_noFill_reportsLoadError() {
        BeiziSplashAdapter adapter = new BeiziSplashAdapter();
        load(adapter, "{\"app_id\":\"bz1\",\"placement_id\":\"bzp1\"}");
        // "3:" is code 3 with an empty message. The placement id read back comes from the config
        // JSON.
        assertEquals(Collections.singletonList("3:"), errors);
        assertEquals("bzp1", adapter.getNetworkPlacementId());
    }

    @Test
    public void beizi_withoutPlacement_reportsAtOnce() {
        load(new BeiziSplashAdapter(), "{\"app_id\":\"bz1\"}");
        // The missing placement_id is reported with an empty code and a message within the same
        // load, so one idle is enough.
        assertEquals(Collections.singletonList(":app_id or placement_id is empty!"), errors);
    }

    @Test
    public void yt_noFill_reportsLoadError() throws Exception {
        Map<String, Object> serverExtras = new HashMap<>();
        serverExtras.put("app_id", "yt1");
        serverExtras.put("slot_id", "ytp1");
        new YTCustomerSplashAdapter().internalLoad(context, serverExtras, Collections.emptyMap(), listener);
        awaitAnswer();
        assertEquals(Collections.singletonList("40001:no fill for ytp1"), errors);
    }

    @Test
    public void tianmu_initsThenNoFill_reportsLoadError() {
        load(new TianmuSplashAdapter(), "{\"app_id\":\"tm1\",\"placement_id\":\"tmp1\"}");
        assertEquals(1, errors.size());
        // split(":")[0] keeps only the code, so "-2001:anything" yields "-2001".
        assertEquals("-2001", errors.get(0).split(":")[0]);
    }

    @Test
    public void tianmu_afterAConfigWithoutPlacement_theNextLoadStillInits() {
        // Clearing INSTANCE makes the first load do the SDK setup. The second load shows that a
        // config refused for its missing placement did not leave the setup half done.
        app.ad.TianmuMediation.INSTANCE = null;  // the SDK not yet set up, as at the app's start
        load(new TianmuSplashAdapter(), "{\"app_id\":\"tm1\"}");
        assertEquals(Collections.singletonList("-1001:app_id is null"), errors);
        load(new TianmuSplashAdapter(), "{\"app_id\":\"tm1\",\"placement_id\":\"tmp1\"}");
        assertEquals(2, errors.size());
        assertEquals("-2001", errors.get(1).split(":")[0]);
    }
}
