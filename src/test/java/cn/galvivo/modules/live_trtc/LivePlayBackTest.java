/*
 * Plays back a finished live from the host's user page against a per-test BackendStandIn. Two
 * accounts are logged in over raw HTTP; one joins and chats in live 9102 and the host's end_info
 * call ends it. UserPlayBackFragment for user 1001 is then attached, its row for 9102 is clicked,
 * and the started intent opens LivePlayBackActivity. That activity's entry count and barrage list
 * are checked once the recording's duration has been registered with Robolectric's media shadow.
 */
package cn.galvivo.modules.live_trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.bean.UserDetailPlayBackLiveEntity;
import cn.galvivo.modules.live_trtc.bean.ChatEntity;
import cn.galvivo.modules.live_trtc.ui.activity.LivePlayBackActivity;
import cn.galvivo.ui.fragment.UserPlayBackFragment;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * A finished live plays back from the host's user page: Mei entered Lan's live 9102 and chatted, Lan
 * ended it; the live tab's row for it opens the playback page, which shows the host's count of
 * entries and, as the recording plays, Mei's line in the barrages.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LivePlayBackTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        // The clients are rebuilt only after updateServers has set the new base URL.
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Three raw-HTTP steps: ask for a code, verify with the code the server recorded for that
     * phone, then trade the verify token for a login. Returns the "atk" string sent later as the
     * token header.
     */
    private String session(String phone) throws Exception {
        call("POST", "/v1/user/phone_verify_code", new JSONObject().put("phone", phone), null);
        JSONObject verified = call("POST", "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)), null);
        JSONObject login = call("POST", "/v1/user/phone_login", new JSONObject().put("phone", phone)
                .put("token", verified.getJSONObject("data").getString("token")), null);
        return login.getJSONObject("data").getString("atk");
    }

    /**
     * Sends a token header or a JSON body only when each is non-null. An error status makes
     * getInputStream throw, so a failed call fails the test.
     */
    private JSONObject call(String method, String path, JSONObject body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("token", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    /**
     * Checks the condition before each round. A round is a 25 ms real sleep plus 100 ms of looper
     * time, for up to 300 rounds; the condition is checked once more at the end, and the method
     * returns false instead of throwing.
     */
    private static boolean waitFor(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.get(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.get();
    }

    @Test
    public void aFinishedLivePlaysBackWithItsChat() throws Exception {
        String lan = session("13800000001");
        String mei = session("13800000002");
        call("GET", "/v1/live/join_live_room/9102", null, mei);
        // state 200 means the line was accepted; it is the line the barrages must show later.
        assertEquals(200, call("POST", "/live/9102/send_text", new JSONObject().put("content", "湖边真美"), mei).optInt("state"));
        // Called with the host's token.
        call("GET", "/live/9102/end_info", null, lan);  // the host's finish page ends the live

        // The host's user page, live tab: the ended live's row opens its playback.
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // 1001 is the user id whose live tab is listed; commitNow attaches the fragment
        // synchronously, so mAdapter exists before waitFor polls it.
        UserPlayBackFragment tab = UserPlayBackFragment.Companion.newInstance(1001);
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        assertTrue(waitFor(() -> !tab.mAdapter.getData().isEmpty()));
        List<UserDetailPlayBackLiveEntity> rows = tab.mAdapter.getData();
        int row = -1;
        // If several rows carry 9102 the last wins; if none does, row stays -1, and rows.get(-1)
        // throws, failing the test.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).getRoom_id() == 9102) row = i;
        assertEquals("playback", rows.get(row).getKind());
        // Calls the adapter's click listener directly with a throwaway View and the row index,
        // bypassing touch handling.
        tab.mAdapter.getOnItemClickListener().onItemClick(tab.mAdapter, new View(page), row);
        // The started intent is read from the activity's shadow; the click must start it
        // synchronously.
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(LivePlayBackActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("9102", opened.getStringExtra("room_id"));

        // The device's player reads the recording's length (the engine stand-in recorded none).
        ShadowMediaMetadataRetriever.addMetadata(server.baseUrl() + "/files/live_playback/9102.mp4",
                MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        LivePlayBackActivity playback = Robolectric.buildActivity(LivePlayBackActivity.class, opened).setup().get();
        TextView count = playback.findViewById(R.id.tv_member_count);
        // getText returns a CharSequence, so contentEquals compares the text without relying on it
        // being a String.
        assertTrue(waitFor(() -> "1人".contentEquals(count.getText())));  // Mei entered
        assertTrue(waitFor(() -> !playback.barrageAdapter.getData().isEmpty()));
        // Only the first barrage line is checked, since one chat line was sent.
        ChatEntity line = playback.barrageAdapter.getData().get(0);
        assertEquals("Mei", line.getSenderName());
        assertEquals("湖边真美", line.getContent());
        // The barrage container must be visible, not just filled.
        assertEquals(View.VISIBLE, playback.findViewById(R.id.pv_danmaku_new_container).getVisibility());
    }
}
