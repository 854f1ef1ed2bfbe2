/*
 * Drives the anchor certification activity under Robolectric with a paused main looper, against a
 * BackendStandIn server started before each test and stopped after it. Setup clears the activity
 * list and the login, points every server address at that server and rebuilds the HTTP clients.
 * Each test signs in before opening the page, because the page asks the server which status to
 * show. await polls with real sleeps and drains the main looper between polls, so callbacks for
 * network replies can run. One test fills in and submits the application, checks what the server
 * kept and then reopens the page; the other reads a certified account's income, reward levels and
 * tasks.
 */
package cn.galvivo.modules.live_trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.live_trtc.ui.activity.LiveCertificationAnchorActivity;
import cn.galvivo.modules.live_trtc.ui.activity.LiveCertificationAnchorLiveHistoryActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.activity.slide.StudioCoverCropActivity;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;
import server.UploadEndpoints;

/**
 * The anchor certification page: a user not yet certified fills in the application (two texts,
 * three photos picked and cropped), it goes up and is kept, and the page then says it waits; a
 * certified host sees the month's income, the highest reward level reached and the tasks.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LiveCertificationAnchorTest {

    /**
     * Created fresh in startServer for each test; the helpers read its base URL and the
     * verification codes it has sent.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ActManager.INS.getActs().clear();  // activities of earlier tests' apps are no top activity here
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        // All four addresses get the same base URL, so whichever one a request uses reaches this
        // test's server.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        // The clients are reinitialised after updateServers, in this order, so they are created
        // with the new addresses.
        RetrofitProvider.instance.initClient();
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Signs in over three calls: ask for a code, exchange the code the server recorded through
     * lastCodeSentTo for a token, then log in with that token; a null login result fails the test.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Polls up to 800 times with 25 ms sleeps, about 20 s in all, and idles the paused main looper
     * after each sleep so posted callbacks run; the final assertion fails the test if the
     * condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly; isShown
     * skips views that are hidden or have a hidden ancestor.
     */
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

    /** Opens the page as its callers do, with the status left to the server. */
    private LiveCertificationAnchorActivity open(Integer type) {
        LiveCertificationAnchorActivity.Companion.show(RuntimeEnvironment.getApplication(), type, null);
        // The intent comes from the start that show made, not from a hand-built one, so any extras
        // show puts on it reach the activity.
        Intent intent = LiveAnchorHistoryTest.startedIntent();
        assertEquals(LiveCertificationAnchorActivity.class.getName(), intent.getComponent().getClassName());
        // setup creates, starts and resumes the activity; the idle after it runs the work posted
        // while it started.
        LiveCertificationAnchorActivity page = Robolectric.buildActivity(LiveCertificationAnchorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** Taps a photo box, picks 从手机相册选择 and hands the crop screen's result back, as its 确定 does. */
    private void pickPhoto(LiveCertificationAnchorActivity page, int box) throws Exception {
        page.findViewById(box).performClick();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The tap just made shows the photo-source dialog, so it is the last entry in the shown
        // list.
        Dialog sources = shown.get(shown.size() - 1);
        View album = find(sources.getWindow().getDecorView(), "从手机相册选择");
        assertNotNull(album);
        // The matching text may be a label inside a row; the loop climbs to the first clickable
        // ancestor, which is the view that handles the click.
        View row = album;
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off Robolectric's queue, so it is the one
        // started by the album choice.
        Intent cropIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(StudioCoverCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        // The crop activity is only created, not resumed; the result goes through
        // ActivityDispatchManager rather than through the crop screen's own views.
        StudioCoverCropActivity crop = Robolectric.buildActivity(StudioCoverCropActivity.class, cropIntent).create().get();
        // A blank 48×64 bitmap is handed back as the cropped photo, and done must return true for
        // the pick to count.
        assertTrue(ActivityDispatchManager.INS.done(crop, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888)));
    }

    /** Whether the certification page was started (by the page or the activity on top). */
    private static boolean startedPage(LiveCertificationAnchorActivity page) {
        // Checks both places a start can show up: the page's own started-activity queue and the
        // intent LiveAnchorHistoryTest.startedIntent returns. A queued intent is consumed when
        // read, so each call sees only starts since the previous call.
        for (Intent i : new Intent[]{shadowOf(page).getNextStartedActivity(), LiveAnchorHistoryTest.startedIntent()}) {
            if (i != null && i.getComponent() != null
                    && LiveCertificationAnchorActivity.class.getName().equals(i.getComponent().getClassName())) return true;
        }
        return false;
    }

    @Test
    public void aNewHostAppliesAndThePageThenSaysItWaits() throws Exception {
        signIn("13800000002");  // Mei, not certified
        LiveCertificationAnchorActivity page = open(null);
        // Waits until the view with the commit_loading id is visible; the reopened page below
        // expects the same view GONE once the application is pending.
        await(() -> page.findViewById(R.id.live_certification_anchor_commit_loading).getVisibility() == View.VISIBLE);
        TextView submit = page.findViewById(R.id.live_certification_anchor_commit_submit_button);
        assertTrue(!submit.isClickable());  // nothing filled in yet

        ((EditText) page.findViewById(R.id.live_certification_anchor_commit_self_info_edit)).setText("爱唱歌的梅");
        ((EditText) page.findViewById(R.id.live_certification_anchor_commit_live_style_edit)).setText("晚上唱老歌");
        // Each photo box gets its own pick and crop; only after all three, with both texts set,
        // does the submit button become clickable.
        pickPhoto(page, R.id.live_certification_anchor_commit_front_card_placeholder);
        pickPhoto(page, R.id.live_certification_anchor_commit_back_card_placeholder);
        pickPhoto(page, R.id.live_certification_anchor_commit_hardware_placeholder);
        assertEquals(View.VISIBLE, page.findViewById(R.id.live_certification_anchor_commit_hardware_photo).getVisibility());
        assertTrue(submit.isClickable());
        submit.performClick();

        // requests() records each call as its method and path, so this waits for the application
        // upload itself.
        await(() -> server.requests().contains("POST /live/auth_anchor/apply"));
        // The flag sits in an array so the lambda can set it; it latches true, because startedPage
        // consumes the intent and a later poll would read false.
        boolean[] reopened = new boolean[1];
        await(() -> reopened[0] = reopened[0] || startedPage(page));  // the page opens again on its "submitted" notice

        // application(1002) returns the JSON the server stored for id 1002 when the application
        // came in.
        com.google.gson.JsonObject kept = server.liveAnchorCertEndpoints.application(1002);
        assertEquals("爱唱歌的梅", kept.get("intro").getAsString());
        assertEquals("晚上唱老歌", kept.get("liveStyle").getAsString());
        // Each of the three photo fields must hold a key that the upload endpoints stored an
        // object under; the failure message names the field and the key.
        for (String f : new String[]{"hardwarePhotoPath", "backgroundPhotoPath", "cardPhotoPath"}) {
            String key = kept.get(f).getAsString();  // the stored photo's key
            assertNotNull(f + " " + key, UploadEndpoints.object(key));
        }

        LiveCertificationAnchorActivity again = open(null);  // the server now says the application waits
        // The pending-status page is recognised by status_bar_view becoming visible, while the
        // application form's view stays GONE.
        await(() -> again.findViewById(R.id.status_bar_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.live_certification_anchor_commit_loading).getVisibility());
    }

    @Test
    public void aCertifiedHostSeesTheHighestLevelReachedAndTheTasks() throws Exception {
        signIn("13800000001");  // Lan, a certified host with 1,200,000 diamonds this month
        LiveCertificationAnchorActivity page = open(null);
        // rl_main turns visible only once the certified host's data has been loaded and shown.
        await(() -> page.findViewById(R.id.rl_main).getVisibility() == View.VISIBLE);
        assertEquals("1200000", ((TextView) page.findViewById(R.id.txt_income)).getText().toString());
        // level 2 (1,000,000) is the highest reached; level 3 (2,000,000) and the others stay hidden
        assertEquals(View.VISIBLE, page.findViewById(R.id.rly_level2).getVisibility());
        assertEquals("1200彩币", ((TextView) page.findViewById(R.id.txt_reward_level2)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.rly_level3).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rly_level1).getVisibility());
        // the second task is done, the first still runs at 60 %
        assertEquals(View.VISIBLE, page.findViewById(R.id.icon_second_done).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rly_second_progress).getVisibility());
        assertEquals(60, ((android.widget.ProgressBar) page.findViewById(R.id.pb_first)).getProgress());

        // The history row starts LiveCertificationAnchorLiveHistoryActivity; the intent is read
        // from the same place open reads its intent from.
        page.findViewById(R.id.rly_history).performClick();
        Intent history = LiveAnchorHistoryTest.startedIntent();
        assertEquals(LiveCertificationAnchorLiveHistoryActivity.class.getName(), history.getComponent().getClassName());
    }
}
