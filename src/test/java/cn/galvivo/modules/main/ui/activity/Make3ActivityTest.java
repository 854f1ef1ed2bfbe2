/*
 * Builds Make3Activity for a user signed in by phone code, with one draft saved in the database,
 * and checks how the screen applies the server's settings. It waits for GET /workroom/check to be
 * logged and the essay entry to hide. It then expects the matting entry and the draft box to be
 * visible, and the draft label to count one draft. Clicking the draft box must start
 * LocalAndDraftActivity. After the click guard's interval, and with camera and storage permissions
 * granted, the shoot entry must start ShortVideoRecordMainActivity. Each test starts with a reset
 * database and a new server, and the Settings draft box flag is cleared afterwards.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.AppConfig;
import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.consts.Settings;
import cn.galvivo.modules.short_video_record.ShortVideoRecordMainActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.model.Draft;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The older make screen Make3Activity (no control of the app opens it): it applies the server's jump settings
 * (/workroom/check: 一键抠图 shown, 魔法随写 hidden), shows a signed-in user's draft box with the
 * drafts' count when the settings' draft box test is on, and its entries open their makers: 拍视频
 * the short-video recorder, the draft box the drafts page.
 */
@RunWith(RobolectricTestRunner.class)
public class Make3ActivityTest {

    /**
     * One server per test, started in startServer and stopped in stopServer.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        // Resets the database first so the draft count starts from no stored drafts.
        cn.galvivo.login.FreshDatabase.reset();
        ActManager.setFromStart(true);
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        // Settings is a shared singleton, so the flag the test turned on is set back to 0 for
        // later tests.
        Settings.getInstance().draftBoxAbtest = 0;
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 800 times every 25 ms, about 20 seconds, idling the main looper between
        // checks.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes 2000 zero bytes to a file under externalDir/drafts/, creating the folder if needed,
     * and returns its absolute path. The draft's config and logo paths point at these files.
     */
    private static String file(String name) throws Exception {
        File f = new File(AppConfig.externalDir + "drafts/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2000]);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void theRouteOpensTheMakeScreenWithTheServersSettingsAndItsEntriesOpenTheirScreens() throws Exception {
        // Signs in by requesting a code, reading the code the server recorded, verifying it for a
        // token, and logging in with that token.
        String phone = "13800000001";
        ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        // Checks that sign-in returned a result before the draft is stored for this user.
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
        // A draft with slide type 8 whose config and logo files both exist; createOrUpdate stores
        // it so the screen has one draft to count.
        Draft draft = new Draft();
        draft.setSlideCode("makedraft");
        draft.setSlideType(8);
        draft.setName("草稿一");
        draft.setConfigPath(file("makedraft.json"));
        draft.setLogoPath(file("makedraft.jpg"));
        DraftDao.getInstance().createOrUpdate(draft);
        Settings.getInstance().draftBoxAbtest = 1;  // the server's settings (seed app_settings) turn the draft box on

        android.app.Activity start = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Started from a plain Activity; the screen is then built from the recorded intent.
        start.startActivity(new Intent(start, Make3Activity.class));  // no control of the app opens it
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(Make3Activity.class.getName(), opened.getComponent().getClassName());
        Make3Activity screen = Robolectric.buildActivity(Make3Activity.class, opened).setup().get();

        // Both conditions must hold: the request was logged and its answer was applied by hiding
        // the essay entry. Checking only the log could pass before the answer is handled.
        await(() -> server.requests().contains("GET /workroom/check")
                && screen.essayEntry.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.mattingEntry.getVisibility());
        assertEquals(View.VISIBLE, screen.draftLayout.getVisibility());
        // The label is 草稿箱 followed by the count in brackets, which is one draft here.
        assertEquals("草稿箱(1)", ((TextView) screen.findViewById(R.id.tv_draft)).getText().toString());

        screen.draftLayout.performClick();
        // Read straight after the click, without idling.
        assertEquals(LocalAndDraftActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Granted before the shoot tap so permission checks on the way to the recorder pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Thread.sleep(1100);  // past the screen's fast double click guard (1 s)
        screen.findViewById(R.id.shot).performClick();  // 拍视频
        // Idles the main looper so any work posted by the click runs before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShortVideoRecordMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
