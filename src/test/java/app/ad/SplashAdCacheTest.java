package app.ad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import privacy.PrivacyConsent;

/**
 * The splash ads preloaded for a later start are kept 20 minutes from the last load: a page asking
 * for an ad within them finds the kept ones, after them the kept ones are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdCacheTest {

    @After
    public void clear() {
        SplashAdManager.getInstance().adCache.clear();
        SplashAdManager.getInstance().setLoadTime(0);
        PrivacyConsent.getInstance().setAgreed(false);
    }

    @Test
    public void keptAdsLastTwentyMinutesFromTheLastLoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SplashAdManager manager = SplashAdManager.getInstance();
        PrivacyConsent.getInstance().setAgreed(true);
        manager.preloadAd(activity, "splash_p1", null, 3000);
        assertEquals(1, manager.adCache.size());

        manager.setLoadTime(System.currentTimeMillis() - 19 * 60 * 1000L);
        manager.getOrCreateAd(activity, "splash_p1", null, 3000);
        assertEquals(1, manager.adCache.size());

        manager.setLoadTime(System.currentTimeMillis() - 21 * 60 * 1000L);
        manager.getOrCreateAd(activity, "splash_p1", null, 3000);
        assertEquals(0, manager.adCache.size());
    }
}
