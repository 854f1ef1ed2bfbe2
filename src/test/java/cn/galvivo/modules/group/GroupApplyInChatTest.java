/*
 * Runs the join request across two accounts and the IM layer. A new account applies to group 301
 * through the API client; the owner then opens the group chat through ChatLauncher, finds the row
 * that has an accept button and taps it. The test checks the row's text and the hidden refuse
 * button, then fetches the member list from the server. Robolectric's paused looper is used, so
 * the wait helper advances main-looper time on every pass. Setup runs the app's post-consent
 * initialisation, and teardown logs out of V2TIMManager before the backend stops.
 */
package cn.galvivo.modules.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.media3.ChatLauncher;
import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.im.ui.activity.ChatDetailActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * A new user applies to join 湖边广场舞; the application's notice (IM custom message 120) comes into
 * the group's chat, where its owner Lan taps 同意: the applicant is a member and the notice says 已同意.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GroupApplyInChatTest {
    private BackendStandIn backend;
    /**
     * Kept as a field because signIn builds its request URLs from it.
     */
    private String base;

    @Before
    public void start() throws Exception {
        backend = BackendStandIn.start();
        base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        app.config.ApiUrls.updateDomains(base, base);
        cn.galvivo.application.ActManager.setFromStart(true);
        // Runs the app's initialisation that follows policy consent, before any chat is opened.
        MyApplication.sInstance.initAfterAgreePolicy();
    }

    @After
    public void stop() {
        // Logs out of IM and idles the looper so the logout's callbacks run before the backend
        // stops.
        V2TIMManager.getInstance().logout(null);
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    private void signIn(String phone) throws Exception {
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Under the paused looper, idleFor(100 ms) moves the main looper clock forward and runs
     * delayed tasks that have come due, which idle() alone would not. Up to 800 passes with 25 ms
     * of real sleep each, about 20 s in all.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Searches only the rows that are currently attached and returns the accept view of the first
     * one that has it, or null if none does.
     */
    private static TextView accept(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView accept = list.getChildAt(i).findViewById(R.id.accept);
            if (accept != null) return accept;
        }
        return null;
    }

    @Test
    public void theOwnerAgreesInTheGroupChat() throws Exception {
        signIn("13900000131");
        // execute() runs the apply call synchronously on the test thread, and a state of 200 in
        // the reply body means the application was accepted by the server.
        assertEquals(200, api.ApiClient.getInstance().getApiService().applyJoinGroup("301", "我也想来跳舞").execute().body().state);

        signIn("13800000001");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new ChatLauncher(from).startGroupChat("im_301", "湖边广场舞", false);
        // The one-element array lets the lambda keep the intent across passes, because
        // getNextStartedActivity takes the intent off the queue.
        final Intent[] opened = new Intent[1];
        await(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            // The chat may be started from the host activity or from the application context, so
            // both shadows are checked.
            if (next == null) next = shadowOf(MyApplication.sInstance).getNextStartedActivity();
            if (next != null) opened[0] = next;
            return opened[0] != null;
        });
        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, opened[0]).setup().get();
        RecyclerView list = chat.findViewById(R.id.chat_list);
        await(() -> accept(list) != null);
        TextView accept = accept(list);
        assertEquals("同意", accept.getText().toString());
        // The refuse button is looked up in the same parent row as accept.
        View refuse = ((View) accept.getParent()).findViewById(R.id.refuse);

        accept.performClick();
        // After the accept, the same TextView must change to 已同意 and the refuse button must be
        // hidden.
        await(() -> "已同意".contentEquals(accept.getText()));
        assertEquals(View.GONE, refuse.getVisibility());
        cn.galvivo.modules.im.model.bean.GroupMemeberList members =
                api.ApiClient.getInstance().getApiService().getGroupMembers("301", "", 0, 20).execute().body();
        // The member list is fetched straight from the server, so the count reflects the server's
        // state after the accept rather than anything shown on screen.
        assertEquals(3, members.members.size());
    }
}
