/*
 * Drives LiveUserDressUpActivity under Robolectric with a paused main looper, against a
 * BackendStandIn server started before each test and stopped after it. Setup clears the activity
 * list and login and points every address at the server; each test signs in first, so the page
 * loads that user's cards and name. The page is started through its companion, and the started
 * intent is built with Robolectric, after which await waits until the list shows all three cards
 * as rows. card looks a row up by its shown name, so the tests can check the selection and lock
 * markers, tap cards and save, then read the card id the server kept.
 */
package cn.galvivo.modules.live_trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.live_trtc.ui.activity.LiveUserDressUpActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The dress-up page: one's live user card is previewed with the cards to pick from; a locked card
 * cannot be picked, an unlocked one is saved and the server keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LiveDressUpTest {

    /**
     * Created fresh in startServer for each test; the sign-in and the final checks of saved cards
     * read from it.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ActManager.INS.getActs().clear();  // activities of earlier tests' apps are no top activity here
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        // All four addresses get the same base URL, and the clients are then reinitialised so they
        // are created with it.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Signs in over three calls: ask for a code, exchange the code the server recorded for a
     * token, then log in with the token; a null login result fails the test.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Polls up to 800 times with 25 ms sleeps, about 20 s, idling the paused main looper after
     * each sleep; fails the test if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The card row of the list that shows the name. */
    private static View card(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name_text)).getText().toString())) return row;
        }
        return null;
    }

    @Test
    public void anUnlockedCardIsSavedALockedOneCannotBePicked() throws Exception {
        signIn("13800000002");  // Mei
        // start is given the application context; the intent it started is read back and checked
        // to target the dress-up activity.
        LiveUserDressUpActivity.Companion.start(RuntimeEnvironment.getApplication());
        Intent intent = LiveAnchorHistoryTest.startedIntent();
        assertEquals(LiveUserDressUpActivity.class.getName(), intent.getComponent().getClassName());
        LiveUserDressUpActivity page = Robolectric.buildActivity(LiveUserDressUpActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.live_model_setting_dress_up_setting_recyclerview);
        TextView name = page.findViewById(R.id.live_model_setting_dress_up_setting_user_name);
        // Waits until the adapter holds three cards, all three are bound as child rows, and the
        // preview shows the user's name, so every lookup through card finds its row.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3
                && "Mei".equals(name.getText().toString()));
        assertEquals(View.VISIBLE, card(list, "默认白版").findViewById(R.id.v_selected).getVisibility());  // nothing saved yet: the first

        // The locked card shows v_lock; tapping it must leave it without the selection marker.
        View locked = card(list, "贵族金卡");
        assertEquals(View.VISIBLE, locked.findViewById(R.id.v_lock).getVisibility());
        locked.performClick();
        // With the looper paused, the idle lets the click's posted work run before the markers are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, card(list, "贵族金卡").findViewById(R.id.v_selected).getVisibility());

        // Picking an unlocked card moves the single selection marker to it and takes it off the
        // first card.
        card(list, "晚霞").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, card(list, "晚霞").findViewById(R.id.v_selected).getVisibility());
        assertEquals(View.GONE, card(list, "默认白版").findViewById(R.id.v_selected).getVisibility());
        page.findViewById(R.id.live_model_setting_dress_up_setting_save).performClick();

        // The page finishes after saving, so isFinishing marks that the save call has completed.
        await(() -> page.isFinishing());
        // savedCard(1002) returns the id the server stored for user 1002; picking the third card
        // shown stores 2.
        assertEquals(Integer.valueOf(2), server.liveAnchorCertEndpoints.savedCard(1002));
    }

    @Test
    public void savingWithoutPickingKeepsTheCardShownAsSelected() throws Exception {
        signIn("13800000002");  // Mei
        LiveUserDressUpActivity.Companion.start(RuntimeEnvironment.getApplication());
        Intent intent = LiveAnchorHistoryTest.startedIntent();
        LiveUserDressUpActivity page = Robolectric.buildActivity(LiveUserDressUpActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.live_model_setting_dress_up_setting_recyclerview);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertEquals(View.VISIBLE, card(list, "默认白版").findViewById(R.id.v_selected).getVisibility());
        page.findViewById(R.id.live_model_setting_dress_up_setting_save).performClick();

        await(() -> page.isFinishing());
        assertEquals(Integer.valueOf(1), server.liveAnchorCertEndpoints.savedCard(1002));
    }
}
