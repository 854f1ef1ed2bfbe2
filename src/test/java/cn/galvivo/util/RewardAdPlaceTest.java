package cn.galvivo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import app.ad.RewardVideoManager;
import cn.galvivo.application.BaseActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The reward ad place: a page asks for a reward ad; the server gives the ad code, the ad SDK
 * stand-in fills nothing, so the page says the load failed and the failure, with the page's own
 * parameters, reaches the server's reward track.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RewardAdPlaceTest {

    public static class Page extends BaseActivity {
    }

    @After
    public void clear() {
        RewardVideoManager.getInstance().setListener(null);
        AdVideoUtil.setPlacementId("");
        AdVideoUtil.setSceneId("");
        AdVideoUtil.setLoadMode(0);
    }

    @Test
    public void noFill_pageSaysLoadFailed_andTheFailureIsTracked() throws Exception {
        BackendStandIn server = BackendStandIn.shared();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.INSTANCE.initClient();
        int tracked = server.rewardAdEndpoints.tracks.size();
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        JsonObject param = new JsonObject();
        param.addProperty("task_id", 7);

        AdVideoUtil.showRewardAd(page, param);
        waitFor(() -> server.rewardAdEndpoints.tracks.size() > tracked);

        assertEquals("b6500reward01", AdVideoUtil.getPlacementId());
        // any toast shown (a request an earlier test left running may toast after this one)
        boolean shown = false;
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            TextView text = toast.getView() == null ? null : toast.getView().findViewById(cn.galvivo.R.id.tv_toast);
            shown |= text != null && "加载失败,请稍后再试".contentEquals(text.getText());
        }
        assertTrue(shown);
        JsonObject track = server.rewardAdEndpoints.tracks.get(tracked);
        assertEquals(RewardVideoManager.getInstance().STATE_IDLE, track.get("status").getAsInt());
        assertEquals("b6500reward01", track.get("placement_id").getAsString());
        assertTrue(track.getAsJsonObject("extra_info").get("error").getAsString().contains("4001"));
        assertEquals(7, track.getAsJsonObject("extra_param").get("task_id").getAsInt());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
