/*
 * Drives the group mute screen end to end against a local backend. The test signs one account into
 * the app by SMS code, logs it into IM, opens the screen for group im_301, taps its button and
 * waits until the screen reports the group muted. A subscriber on the default EventBus collects
 * each SendSilenceEvent into a list. That lets the test check that exactly one event went out,
 * with silence-all set and the admin role label. Before each test the backend starts and the app's
 * addresses point at it; afterwards the subscriber leaves the bus, IM logs out and the backend
 * stops.
 */
package cn.galvivo.modules.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.im.model.bean.SendSilenceEvent;
import cn.galvivo.modules.im.ui.activity.MessageForbiddenSettingActivity;
import cn.galvivo.modules.live_trtc.presenter.ImLoginHelper;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import com.tencent.imsdk.v2.V2TIMManager;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The group mute screen: signed in to IM, its button asks IM to mute all members of the group; the
 * screen then offers to lift it and tells the chat by event.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MessageForbiddenSettingTest {
    private BackendStandIn backend;
    /**
     * Filled only by onSilence as the bus delivers events; JUnit builds a new instance for each
     * test, so the list starts empty every time.
     */
    private final List<SendSilenceEvent> events = new ArrayList<>();

    @Before
    public void start() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        // All four server addresses get the same base URL, so every service the app calls is
        // answered by the local backend; the client is rebuilt after this, once the addresses are
        // set.
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
        // Registering here and unregistering in stop keeps each test's instance on the default bus
        // only while its own test runs.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        V2TIMManager.getInstance().logout(null);
        // The main looper is paused, so idling lets whatever the logout posted run before the
        // backend goes away.
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    @Subscribe
    public void onSilence(SendSilenceEvent event) {
        events.add(event);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 800 times: each round sleeps 25 ms of real time for the network threads and
        // moves the paused main clock 100 ms, giving about 20 s of wall time and 80 s of looper
        // time before the assertion fails.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void muteIsKeptAndOfferedToLift() throws Exception {
        String base = backend.baseUrl();
        MyApplication.sInstance.initAfterAgreePolicy();
        // Lan, the group's owner
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", "13800000001"));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", "13800000001").put("code", backend.lastCodeSentTo("13800000001")));
        // loginByPhoneCode trades the one-time token from verify_phone for an app login;
        // checkLogin then logs the same account into IM, and that finishes asynchronously, hence
        // the wait on getLoginUser.
        assertNotNull(ServerApi.loginByPhoneCode("13800000001", verified.getJSONObject("data").getString("token")));
        new ImLoginHelper(RuntimeEnvironment.getApplication(), null).checkLogin();
        await(() -> V2TIMManager.getInstance().getLoginUser() != null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageForbiddenSettingActivity.class)
                .putExtra("groupId", "im_301").putExtra("class_role", 18);
        MessageForbiddenSettingActivity screen = Robolectric.buildActivity(MessageForbiddenSettingActivity.class, intent).setup().get();
        TextView set = screen.findViewById(R.id.tv_set);
        assertEquals(screen.getString(R.string.string_set_message_forbidden), set.getText().toString());

        set.performClick();
        // The click starts the mute request; await drives the looper until the screen reports the
        // group forbidden.
        await(() -> screen.isForbidden());
        assertEquals(screen.getString(R.string.string_cancel_message_forbidden), set.getText().toString());
        assertEquals(1, events.size());
        assertTrue(events.get(0).isSilenceAll());
        // With class_role 18 in the intent, the event's role is expected to be the admin label.
        assertEquals(screen.getString(R.string.string_user_type_admin), events.get(0).getRole());
    }
}
