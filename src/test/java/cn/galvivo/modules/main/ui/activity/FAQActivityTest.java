/*
 * Checks the feedback page end to end against a BackendStandIn server that is started fresh for
 * each test. The first test signs a user in by phone code through the server's verify endpoints,
 * then types feedback and sends it. It waits until the server logs the POST, then opens a new page
 * and expects that page's list to load the one kept message. The second test recreates the page
 * and counts the container's children. Both tests run with a paused main looper, so queued UI work
 * happens only when await or idle drains it.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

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
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/** The feedback page sends what the user writes to the server (the stand-in), which keeps it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FAQActivityTest {

    /**
     * Started in startServer and stopped in stopServer, one server per test.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // Drops any login left by an earlier test, so the user here is signed in only by the
        // phone-code steps in the first test.
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        // All four server URLs point at this test's server, and the Retrofit client is rebuilt
        // after that change so it picks up the new base URL.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        // Each test starts its own server, so the one it used is stopped here before the next test
        // starts another.
        server.stop();
    }

    @Test
    public void feedbackReachesTheServerAndStaysInTheThread() throws Exception {
        String phone = "13900000241";
        String base = server.baseUrl();
        // Asks the server to send a code; lastCodeSentTo then reads the code the server recorded
        // for this phone, and verify_phone answers with the token under data.token that
        // loginByPhoneCode signs in with.
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));

        FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_edit)).setText("The share button does nothing");
        activity.findViewById(R.id.send_button).performClick();
        // The test polls the server's request log instead of asserting right after the click,
        // because the POST completes only after queued work has run.
        await(() -> server.requests().contains("POST /v2/user/feedback"));

        // A fresh page loads the thread the server kept.
        FAQActivity again = Robolectric.buildActivity(FAQActivity.class).setup().get();
        RecyclerView list = again.findViewById(R.id.message_list);
        // The new page's list starts empty and fills once its load of the stored thread returns;
        // exactly one item is expected.
        await(() -> list.getAdapter().getItemCount() == 1);
        // measure(0, 0) passes an UNSPECIFIED spec of size 0. The layout that follows gives the
        // list a 1080x1920 frame so it creates child views; without it getChildAt(0) would return
        // nothing.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView text = list.getChildAt(0).findViewById(R.id.content);
        assertEquals("The share button does nothing", text.getText().toString());
    }

    @Test
    public void aRecreatedPageShowsOneFeedbackThread() {
        // recreate() tears the activity down and builds a new instance, so whatever onCreate adds
        // is added again on the new one.
        FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().recreate().get();
        // Because the looper is paused, posted work runs only when it is idled here, which happens
        // before the children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 800 times with a 25 ms sleep, about 20 seconds at most, and idles the main
        // looper on each pass so posted callbacks run. The final assert fails the test if the
        // condition never became true.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
