/*
 * Checks that the system notices page lists a message sent to user 1001 and opens a chat when that
 * notice is tapped. Each test starts a fresh BackendStandIn server and points the app's addresses
 * and Retrofit client at it. The looper runs in PAUSED mode, so main-thread work only runs when
 * await idles it. The app user signs in through ServerApi. A second user signs in by bare HTTP
 * calls and sends the message, which leaves the app's own sign-in untouched. The page is then
 * built, and its list is polled and laid out until its first row exists.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.application.MyApplication;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/** The system notices page lists the messages other users sent to the signed-in user, newest first; a notice opens the chat with its sender. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SystemNotificationTest {
    private BackendStandIn backend;
    private String base;

    @Before
    public void start() throws Exception {
        backend = BackendStandIn.start();
        base = backend.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
        ActManager.setFromStart(true);  // the app is running
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Up to 800 rounds, each sleeping 25 ms so network threads can progress and then running 100
     * ms of main-looper time, including delayed callbacks. That is about 20 s of real time before
     * the final assert fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void listsTheMessagesSentToTheUserAndANoticeOpensTheChat() throws Exception {
        // Asks for a code, reads the code the server recorded for that phone, and trades it for a
        // one-time token that loginByPhoneCode turns into the app's current user.
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", "13800000001"));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", "13800000001").put("code", backend.lastCodeSentTo("13800000001")));
        assertNotNull(ServerApi.loginByPhoneCode("13800000001", verified.getJSONObject("data").getString("token")));
        OkHttpClient http = new OkHttpClient();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", "13800000002"));  // Mei, signing in outside the app
        // The one-time token from verify_phone is exchanged at phone_login for the atk access
        // token, which authorises the send below.
        String once = ServerHandler.postJsonObject(base + "/v1/user/verify_phone", new JSONObject().put("phone", "13800000002")
                .put("code", backend.lastCodeSentTo("13800000002"))).getJSONObject("data").getString("token");
        String token = ServerHandler.postJsonObject(base + "/v1/user/phone_login", new JSONObject().put("phone", "13800000002")
                .put("token", once)).getJSONObject("data").getString("atk");
        // The message goes to id 1001 with the second user's token in the token header. Any status
        // other than 200 stops the test here.
        try (okhttp3.Response r = http.newCall(new Request.Builder().url(base + "/user/messages/send").header("token", token)
                .post(RequestBody.create(new JSONObject().put("to", "1001").put("content", "周末一起拍湖景").toString(), MediaType.parse("application/json"))).build()).execute()) {
            assertEquals(200, r.code());
        }

        SystemNotificationActivity page = Robolectric.buildActivity(SystemNotificationActivity.class,
                new Intent(MyApplication.sInstance, SystemNotificationActivity.class)).setup().get();
        // The list is re-measured and laid out on every poll because RecyclerView only creates
        // view holders during layout. Two entries are expected: the new message and one already
        // held by the server.
        RecyclerView list = page.findViewById(R.id.system_recycler_view);
        await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 2
                    && list.findViewHolderForAdapterPosition(0) != null;
        });
        // Newest first: what Mei just sent, above the seed's earlier message.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("周末一起拍湖景", ((TextView) row.findViewById(R.id.text_content)).getText().toString());
        // The row title carries the sender's name, not the signed-in user's.
        assertEquals("Mei", ((TextView) row.findViewById(R.id.text_title)).getText().toString());

        // Tapping the row starts the chat screen, which Robolectric records on the page's shadow
        // instead of launching.
        row.performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals("cn.galvivo.im.activity.ChatDetailActivity", chat.getComponent().getClassName());
    }
}
