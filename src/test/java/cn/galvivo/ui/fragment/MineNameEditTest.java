/*
 * Drives the profile editor reached from the mine tab's header against a fresh BackendStandIn
 * server and database in every test. Each test calls openEditor to sign in and start
 * UserInfoEditActivity, then changes something and calls save. It then checks the header text, the
 * bytes the upload store holds through UploadEndpoints.object, and the value the server kept, read
 * back through kept. The fields main, header, opened and icon are set by openEditor and read by
 * save and the tests, so openEditor must run first in every test.
 */
package cn.galvivo.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.ui.activity.slide.UserIconCropActivity;
import cn.galvivo.ui.activity.slide.UserInfoEditActivity;
import server.BackendStandIn;
import server.UploadEndpoints;

/**
 * The mine tab's header name opens the profile editor; its 保存 sends the head icon again through
 * the older upload path (util.CloudAdapter, on the upload host the server names) and the new name to
 * the server, and the tab shows the new name; without the icon's local copy nothing is sent; a new head
 * icon picked and cut (更换头像) goes up under its new key and the server keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class MineNameEditTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        cn.galvivo.application.ActManager.setFromStart(true);
        FreshDatabase.reset();
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        FreshDatabase.reset();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 800 × 25 ms, about 20 seconds, then asserts, so a timeout fails the test.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Set by openEditor; save needs main and opened to hand the editor's result back to the tab.
     */
    private MainActivity main;
    private TextView header;
    private Intent opened;
    /**
     * The icon key taken from the editor's intent; it is used both to place the local copy and to
     * look up the uploaded object.
     */
    private String icon;

    /** Signed in as Lan, the mine tab's header name opens the profile editor. */
    private UserInfoEditActivity openEditor() throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", "13800000001"));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", "13800000001").put("code", backend.lastCodeSentTo("13800000001")));
        assertNotNull(ServerApi.loginByPhoneCode("13800000001", verified.getJSONObject("data").getString("token")));
        assertTrue(cn.galvivo.ui.activity.LoginActivity.syncUserData(ServerHandler.getCurrentUser()));

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) header = f.getView().findViewById(R.id.user_header_name);
        }
        // The header only shows the name after the user's data has loaded, so this waits for "Lan"
        // before clicking.
        waitFor(() -> "Lan".equals(header.getText().toString()));

        header.performClick();
        // The editor is started for a result; the intent is kept so save can deliver the result
        // against that same request.
        opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(UserInfoEditActivity.class.getName(), opened.getComponent().getClassName());
        icon = opened.getBundleExtra("user").getString("icon");
        return Robolectric.buildActivity(UserInfoEditActivity.class, opened).setup().get();
    }

    /** 保存, and the edit handed back to the tab. */
    private void save(UserInfoEditActivity editor) {
        editor.findViewById(R.id.saveButton).performClick();
        // The click must finish the editor, which happens only once it has set its result.
        assertTrue(editor.isFinishing());
        // Hands the editor's result code and intent to MainActivity as an activity result, which
        // is how the tab receives the edit.
        shadowOf(main).receiveResult(opened, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private String kept(String field) throws Exception {
        // A plain OkHttpClient reads the server's record of user 1001 directly, apart from the
        // app's client; try-with-resources closes the response. The result is data.field from the
        // JSON body.
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(backend.baseUrl() + "/v1/user/1001/detail").build()).execute()) {
            return new JSONObject(r.body().string()).getJSONObject("data").getString(field);
        }
    }

    @Test
    public void nameSavedInTheEditorReachesTheServerAndShowsOnTheTab() throws Exception {
        UserInfoEditActivity editor = openEditor();
        // the icon's local copy (kept where the app keeps the pictures it showed), which 保存 uploads again
        byte[] picture = "a head icon".getBytes("UTF-8");
        File local = new File(PathConsts.BASE_DIR + icon);
        // Creates any missing parent directories so the write below does not fail.
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), picture);
        ((EditText) editor.findViewById(R.id.nameEdit)).setText("湖边的兰");
        save(editor);
        waitFor(() -> "湖边的兰".equals(header.getText().toString()));
        // Upload keys drop a leading slash, so an icon of "/users/a.png" is looked up as
        // "users/a.png"; the stored bytes must equal the local copy.
        assertArrayEquals(picture, UploadEndpoints.object(icon.startsWith("/") ? icon.substring(1) : icon));
        assertEquals("湖边的兰", kept("name"));
        main.finish();
    }

    @Test
    public void withoutTheIconToUploadTheEditIsNotSent() throws Exception {
        UserInfoEditActivity editor = openEditor();
        ((EditText) editor.findViewById(R.id.nameEdit)).setText("湖边的兰");
        save(editor);
        // The signature request shows the save got as far as asking to upload. The extra 40 × 25
        // ms, about one second, of idling then gives any follow-up time to arrive before the
        // checks below.
        waitFor(() -> backend.requests().contains("POST /cv_common/upload/signature"));
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Without the local icon the name change never reaches the tab or the server, so both
        // still read "Lan".
        assertEquals("Lan", header.getText().toString());
        assertEquals("Lan", kept("name"));
        main.finish();
    }

    @Test
    public void aNewHeadIconPickedAndCutIsUploadedAndKept() throws Exception {
        UserInfoEditActivity editor = openEditor();
        // The modify button starts the crop screen directly, and the crop screen then starts a
        // picker for a result.
        editor.findViewById(R.id.modifyButton).performClick();
        UserIconCropActivity crop = Robolectric.buildActivity(UserIconCropActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        Intent chooser = shadowOf(crop).getNextStartedActivityForResult().intent;
        // A 60 × 40 PNG written to the cache directory serves as the picked photo.
        File photo = new File(editor.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(photo);
        // Registering the stream makes the content resolver return this file's bytes for the uri
        // when the crop screen opens it.
        shadowOf(editor.getContentResolver()).registerInputStream(uri, new FileInputStream(photo));
        // Delivering RESULT_OK with the uri completes the pick; the crop screen finishes itself
        // once it has the picture.
        shadowOf(crop).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(crop.isFinishing());
        save(editor);
        // The new key comes from the editor's result bundle, the same place the tab reads it from.
        String newIcon = shadowOf(editor).getResultIntent().getBundleExtra("user").getString("icon");
        assertTrue(newIcon.startsWith("users/1380/"));  // the cut picture's key, under the openid's first four characters
        // The upload and kept-icon checks wait for update_info, which is sent after the picture
        // has gone up.
        waitFor(() -> backend.requests().contains("POST /v1/user/update_info"));
        assertNotNull(UploadEndpoints.object(newIcon));
        assertEquals(newIcon, kept("icon"));
        main.finish();
    }
}
