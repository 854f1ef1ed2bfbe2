/*
 * Checks that vendor receivers forward push tokens to the backend: a Huawei token is stored with
 * vendor "huawei", and an empty Vivo registration id stores nothing. Each test records the token
 * list's size first, and tokensAfter returns only the entries added after that point, since the
 * list on the shared backend keeps earlier tests' entries.
 */
package cn.galvivo.modules.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.modules.push.huawei.HuaWeiPushReceiver;
import cn.galvivo.modules.push.vivo.VivoPushMessageReceiver;
import server.BackendStandIn;
import server.PushTokenEndpoints;

/**
 * A vendor push token handed to the app's receiver reaches the server as that vendor's token; an
 * empty registration id is dropped.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VendorPushTokenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        BackendStandIn backend = BackendStandIn.shared();
        network.ServerConfig.INSTANCE.updateServers(backend.baseUrl(), backend.baseUrl(), backend.baseUrl(), backend.baseUrl());
        network.RetrofitProvider.INSTANCE.initClient();
    }

    /**
     * Each round advances the paused main looper by one virtual second and then sleeps 20 ms, for
     * up to 400 rounds. This lets both main-thread work (queued or delayed) and background work
     * run. When nothing arrives, as in the Vivo case, all 400 rounds run (about 8 s real time, 400
     * s virtual) and an empty list is returned.
     */
    private static List<JsonObject> tokensAfter(int before) throws InterruptedException {
        for (int i = 0; i < 400 && PushTokenEndpoints.pushTokens().size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        List<JsonObject> all = PushTokenEndpoints.pushTokens();
        return all.subList(before, all.size());
    }

    @Test
    public void huaweiToken_registeredWithTheServer() throws Exception {
        int before = PushTokenEndpoints.pushTokens().size();
        new HuaWeiPushReceiver().onToken(context, "hw-token-1", new Bundle());
        List<JsonObject> kept = tokensAfter(before);
        assertEquals(1, kept.size());
        assertEquals("huawei", kept.get(0).get("vendor").getAsString());
        assertEquals("hw-token-1", kept.get(0).get("token").getAsString());
    }

    @Test
    public void emptyVivoRegId_notRegistered() throws Exception {
        int before = PushTokenEndpoints.pushTokens().size();
        new VivoPushMessageReceiver().onReceiveRegId(context, "");
        assertEquals(0, tokensAfter(before).size());
    }
}
