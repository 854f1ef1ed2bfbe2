/*
 * Drives the fans group user card end to end against an in-process BackendStandIn server. Each
 * test points the app's server config and HTTP clients at that server and signs a user in through
 * the app's own login calls. It then opens the card through LiveModelViewFansGroupUserInfoDialog
 * and reads the card's views. With the main looper paused, await sleeps and drains the looper
 * until the card's text settles. One test follows a user and checks that a second card shows the
 * mutual state; the other taps report before the profile loads and checks the card stays shown.
 */
package cn.galvivo.modules.live_trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.im.model_view.ChatActionParams;
import cn.galvivo.modules.im.model_view.LiveModelViewFansGroupUserInfoDialog;
import cn.galvivo.modules.live_trtc.ui.dialog.LiveFansGroupUserInfoDialog;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The fans group's user card, opened by its model view LiveModelViewFansGroupUserInfoDialog (which
 * no built file starts: the fans group chat that would is in no file): Lan opens Mei's card, sees her
 * profile from the stand-in, follows her, and a card opened again shows them following each other (Mei follows Lan in the seed).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LiveFansGroupUserCardTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // Drops any session left by an earlier test so signIn starts from signed out.
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        // All four server addresses go to the same base URL, so every API family the app calls
        // reaches this one server.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        // The clients are rebuilt after updateServers so they are created with the new addresses.
        RetrofitProvider.instance.initClient();
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Signs in the way the app does: ask for a code, read the code the server recorded for that
     * phone, trade it for a verify token, then log in with that token; the assert fails the test
     * if login returns null.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Polls up to 800 times with 25 ms sleeps, about 20 seconds, running pending main-looper work
     * each round so callbacks posted to the main thread get delivered; the final assertTrue fails
     * the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads a TextView on the card by id; the cast throws if the id names a view that is not a
     * TextView.
     */
    private static String text(LiveFansGroupUserInfoDialog card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void theCardShowsTheUserAndFollowsThem() throws Exception {
        signIn("13800000001");  // Lan
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActionParams params = new ChatActionParams();
        params.setActivity(activity);
        params.setChatId("fans_1002");
        LiveModelViewFansGroupUserInfoDialog opener = new LiveModelViewFansGroupUserInfoDialog(params);
        opener.showUserInfoDialog("1002");
        // The card is taken as the most recently shown dialog; the cast fails if
        // showUserInfoDialog left some other dialog last.
        LiveFansGroupUserInfoDialog card = (LiveFansGroupUserInfoDialog) ShadowDialog.getLatestDialog();
        // The name arrives from the server later, so wait for it before checking the other fields.
        await(() -> "Mei".equals(text(card, R.id.user_name)));
        assertEquals("ID 1002", text(card, R.id.user_id));
        assertEquals("关注", text(card, R.id.member_follow));

        card.findViewById(R.id.member_follow).performClick();
        // Following is confirmed by the button leaving its unfollowed label, without fixing which
        // followed label it takes.
        await(() -> !"关注".equals(text(card, R.id.member_follow)));
        card.dismiss();

        opener.showUserInfoDialog("1002");
        LiveFansGroupUserInfoDialog again = (LiveFansGroupUserInfoDialog) ShadowDialog.getLatestDialog();
        // A second open must build a new card, so its follow label is worked out again from the
        // server rather than kept from the first card.
        assertTrue(again != card);
        await(() -> "Mei".equals(text(again, R.id.user_name)));
        assertEquals("互相关注", text(again, R.id.member_follow));  // Mei follows Lan in the seed
        again.dismiss();
    }

    @Test
    public void reportTappedBeforeTheProfileArrivesKeepsTheCardOpen() throws Exception {
        signIn("13800000001");  // Lan
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActionParams params = new ChatActionParams();
        params.setActivity(activity);
        params.setChatId("fans_1002");
        LiveModelViewFansGroupUserInfoDialog opener = new LiveModelViewFansGroupUserInfoDialog(params);
        opener.showUserInfoDialog("1002");
        LiveFansGroupUserInfoDialog card = (LiveFansGroupUserInfoDialog) ShadowDialog.getLatestDialog();

        card.findViewById(R.id.report_button).performClick();  // Mei's profile has not come yet
        // Waiting until the profile has loaded, then checking isShowing, proves the card stayed up
        // through the early report tap and the later data load.
        await(() -> "Mei".equals(text(card, R.id.user_name)));
        assertTrue(card.isShowing());
        card.dismiss();
    }
}
