/*
 * Signs a user in and stores the full user info, then opens MainActivity, switches to the mine tab
 * and clicks the header background. The test checks that this starts ChangeBackGroundActivity and
 * builds that screen from the started intent. Saving with no picture must show a pick-first toast
 * and keep the screen open. After a picture is picked through a simulated chooser result, saving
 * must upload it and finish the screen with RESULT_OK and a logoPath extra. The server's user info
 * must then report the same logo_path, which ties the returned path to what the server kept.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowToast;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.handler.DanmuApi;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.model.User;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The mine tab's header background opens ChangeBackGroundActivity; a picture picked there and
 * saved is uploaded and kept by the server as the user's background, and handed back to the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeBackGroundTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        // Reset before the server starts, so each test begins signed out against its own server,
        // which is stopped afterwards.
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

    /**
     * The code must be requested before lastCodeSentTo can return it, and the verify_phone token
     * is what signs the user in.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    /**
     * Up to 800 rounds of 25 ms, about 20 seconds, idling the main looper so the posted upload
     * callbacks run; it fails if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes a 40 by 20 image filled with one color to a temp PNG and returns its file URI, so the
     * screen has a real file to upload.
     */
    private static Uri picture() throws Exception {
        File file = File.createTempFile("lake", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366AA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void aPickedBackgroundIsUploadedAndKept() throws Exception {
        signIn("13800000001");  // Lan, with her info kept as the mine tab's loadUserInfo keeps it
        // Fetches the stored user, then replaces the stored row with the server's full info for
        // that user.
        User me = UserDao.getInstance().findByUserId(DanmuApi.getUserId(), 1);
        UserDao.getInstance().update(DanmuApi.fetchUser(me.getIdInServer(), 1, me, new String[]{"user"}));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        // Lets the tab switch's posted work run before the header is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.user_header_background).performClick();
        // getNextStartedActivity returns the intent the header click started, and the screen is
        // built from it.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangeBackGroundActivity.class.getName(), opened.getComponent().getClassName());
        ChangeBackGroundActivity screen = Robolectric.buildActivity(ChangeBackGroundActivity.class, opened).setup().get();

        // 保存 before a picture is picked keeps nothing
        screen.findViewById(R.id.topBarRightBtn).performClick();
        // The toast uses a custom view, so its text is read from tv_toast rather than from the
        // toast's own text.
        assertEquals(screen.getString(R.string.change_background_pick_first), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.pick_button).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Delivers a RESULT_OK result carrying the picture's URI to the screen, as if the chooser
        // it started had returned.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture()));
        screen.findViewById(R.id.topBarRightBtn).performClick();
        // The upload is asynchronous, and the screen finishes only after it is done.
        await(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The path handed back to the caller must equal the logo_path the server now reports.
        String logoPath = shadowOf(screen).getResultIntent().getStringExtra("logoPath");
        JSONObject info = ServerHandler.getJsonWithParams(server.baseUrl() + "/v3/user/1001/info", null);
        assertEquals(logoPath, info.getJSONObject("data").getString("logo_path"));
        // Finishes the main activity, which this test opened itself.
        main.finish();
    }
}
