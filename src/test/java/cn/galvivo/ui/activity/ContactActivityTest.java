/*
 * Signs in through the phone-code flow against a BackendStandIn server as a user who follows
 * another. From MessageActivity, the top bar's right button must start ContactActivity. That list
 * is built with the same intent, and rowOf lays it out so its rows exist and finds the row showing
 * the followed user's name. Clicking the row must start the chat activity with that user and close
 * the contact list.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.User;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/** The message screen's 发起聊天: the users one follows, and the one picked opens the chat with them. */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    /**
     * Started in startServer and stopped in stopServer around every test.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        // Rebuilt after updateServers so the client calls the new base URL.
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    /**
     * A RecyclerView creates its child rows only during layout, so every call measures and lays it
     * out at 720 by 1280 first. Only rows that fit in that height can be found. Returns null until
     * the data has loaded, which lets await poll on it.
     */
    private static View rowOf(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.name);
            if (nameView != null && name.equals(nameView.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 passes at 25 ms, about 5 seconds, idling the main looper so the loaded list
        // reaches the adapter.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theFollowedUserPickedOpensTheChat() throws Exception {
        signIn("13800000002");  // Mei follows Lan
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The top bar's right button is the start-chat entry, which starts ContactActivity.
        messages.findViewById(R.id.topBarRightBtn).performClick();
        Intent opened = shadowOf(messages).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), opened.getComponent().getClassName());

        // The contact list is built from the very intent MessageActivity started.
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, opened).setup().get();
        RecyclerView list = contacts.findViewById(R.id.user_list);
        await(() -> rowOf(list, "Lan") != null);
        // The row is looked up again because the lambda above does not keep what it found.
        rowOf(list, "Lan").performClick();
        Intent chat = shadowOf(contacts).getNextStartedActivity();
        // The chat class is matched by its name string.
        assertEquals("cn.galvivo.im.activity.ChatDetailActivity", chat.getComponent().getClassName());
        // The picked user goes to the chat as a serialized User extra, with server id 1001.
        assertEquals(1001, (int) ((User) chat.getSerializableExtra("user")).getIdInServer());
        // Picking a user also closes the contact list.
        assertTrue(contacts.isFinishing());
    }
}
