package app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The reward ad place: the mediation answers no fill, so the listener hears the load failure (in
 * the idle state, with no ad info) and a show asked for after it finds no ad ready and says so.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RewardVideoManagerTest {

    @Test
    public void noFill_listenerHearsLoadFailure_andShowSaysTheAdIsLoading() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        List<ATAdInfo> infos = new ArrayList<>();
        RewardVideoManager manager = RewardVideoManager.getInstance();
        manager.setListener(new RewardVideoManager.RewardVideoListener() {
            @Override
            public void onClosed(int state, ATAdInfo entity) {
                events.add("closed");
            }

            @Override
            public void onRewarded(int state, ATAdInfo entity) {
                events.add("rewarded");
            }

            @Override
            public void onLoaded(int state) {
                events.add("loaded");
            }

            @Override
            public void onPlayFailed(int state, ATAdInfo adInfo, AdError adError) {
                events.add("playFailed");
            }

            @Override
            public void onLoadFailed(int state, ATAdInfo adInfo, AdError adError) {
                events.add("loadFailed:" + state + ":" + adError.getCode());
                infos.add(adInfo);
            }
        });

        manager.loadAd(activity, "reward_p1");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("loadFailed:" + manager.STATE_IDLE + ":4001"), events);
        assertNull(infos.get(0));

        manager.showAd(activity, "reward_p1", "scene1");
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.Toast toast = ShadowToast.getLatestToast();
        assertEquals("广告加载中，请稍后再试", ((TextView) toast.getView().findViewById(cn.galvivo.R.id.tv_toast)).getText().toString());
    }
}
