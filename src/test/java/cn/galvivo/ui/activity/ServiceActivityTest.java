package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import cn.galvivo.ormlite.model.QuestionAnswer;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The support thread (ServiceActivity): a question sent reaches the server's feedback thread and
 * shows in the list, on the user's own side; opened again, the thread is there once.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ServiceActivityTest {

    /**
     * A backend of its own for each test, so the feedback thread starts empty and the counts of
     * one row hold.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aQuestionReachesTheThreadAndShowsOnce() throws Exception {
        signIn("13900000246");
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input)).setText("视频导出失败怎么办");
        activity.findViewById(R.id.send_btn).performClick();
        ListView list = activity.findViewById(R.id.list_view);
        // Sending is asynchronous: the count reaches 1 only once the reply has been handled on the
        // main looper.
        await(() -> list.getAdapter().getCount() == 1);
        assertTrue(server.requests().contains("POST /v2/user/feedback"));

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("视频导出失败怎么办", ((TextView) row.findViewById(R.id.content)).getText().toString());
        // The question sits on the user's own side: the self icon is shown, and the other icon is
        // INVISIBLE rather than GONE, so it keeps its space.
        assertEquals(View.VISIBLE, row.findViewById(R.id.icon_self).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.icon_other).getVisibility());

        // Opened again: the kept message, and nothing fetched twice.
        ServiceActivity again = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        ListView list2 = again.findViewById(R.id.list_view);
        // A fixed wait of 20 rounds of 25 ms is used instead of await, because the check is that
        // the count stays at 1. await would return at the first round where any condition already
        // held.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list2.getAdapter().getCount());
        assertEquals("视频导出失败怎么办", ((QuestionAnswer) list2.getAdapter().getItem(0)).getContent());
    }

    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 seconds. The assert after the loop fails the test
        // if the condition still does not hold.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
