package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.config.SplashSettings;
import cn.galvivo.util.MyPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * After the agreement the start shows the splash ad page when the kept splash settings say
 * ad_show; the ad stand-in has no fill, so that page closes itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Test
    public void splashAdPageOnlyWhenSettingsSayAdShow() {
        MyPreference.INSTANCE.setIsAgreePolicy(true);
        SplashSettings.getInstance().splashSettings.ad_show = true;
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = startedSplashAd(start);
        assertNotNull(next);

        SplashAdActivity ad = Robolectric.buildActivity(SplashAdActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ad.isFinishing());

        SplashSettings.getInstance().splashSettings.ad_show = false;
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(startedSplashAd(start));
    }

    /** The splash ad page's intent among those the start started (the main screen may come first). */
    private static Intent startedSplashAd(StartActivity start) {
        for (Intent i; (i = shadowOf(start).getNextStartedActivity()) != null; ) {
            if (SplashAdActivity.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }
}
