/*
 * Runs the feedback page against a new BackendStandIn server for each test. Each test signs a
 * phone number in through the verify-code flow, then hands the FAQ activity's feedback fragment a
 * file as an activity result. It waits for the feedback post and reads the thread back from the
 * server. The first test checks the image message's text, the stored bytes and the storage name;
 * the second checks that a file without an extension goes out as a file message. Setup must set
 * the addresses and rebuild both HTTP clients before any request, and @After stops the server.
 */
package cn.galvivo.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.modules.main.ui.activity.FAQActivity;
import cn.galvivo.ui.fragment.FeedBackFragment;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;
import server.UploadEndpoints;

/** A photo picked on the feedback page goes up to the storage and its key into the thread. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeedbackImageUploadTest {

    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // Clearing the login left by an earlier test makes each test sign in again.
        ApiHandler.clearLogin();
        // Each test gets its own server, which stopServer ends.
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        // Both clients are rebuilt after updateServers, so the new addresses are in use before any
        // request is made.
        RetrofitProvider.instance.initClient();
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aPickedPhotoIsUploadedAndSentAsAnImageMessage() throws Exception {
        String phone = "13900000251";
        String base = server.baseUrl();
        // Signing in: request a code, read it back with lastCodeSentTo, verify it to get a token,
        // then log the app in with that token.
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screen.png");
        // The 40 x 30 bitmap sets the _40_30 suffix expected in the key below.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
        FeedBackFragment fragment = (FeedBackFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Request code 1001 with RESULT_OK and the file's URI is what the fragment takes as a
        // picked file.
        fragment.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The feedback post comes after the upload, so its arrival means the message text already
        // holds the key.
        await(() -> server.requests().contains("POST /v2/user/feedback"));

        JSONArray thread = ServerHandler.getJsonWithParams(base + "/v2/user/feedbacks", new HashMap<>())
                .getJSONObject("data").getJSONArray("feedbacks");
        String text = thread.getJSONObject(0).getJSONObject("content").getString("text");
        // The key sits between [image] tags, starts with feedback/ and ends with the width, height
        // and .jpg, even though the file is a PNG.
        assertTrue(text, text.matches("\\[image\\]feedback/.+_40_30\\.jpg\\[/image\\]"));
        String key = text.substring("[image]".length(), text.length() - "[/image]".length());
        // Cutting the tags leaves the storage key, and the stored bytes match the PNG exactly.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), UploadEndpoints.object(key));
        // The fragment records the name of the storage that took the file.
        assertEquals("qcloud", fragment.uploadedStorage);
    }

    @Test
    public void aPickedFileWithoutAnExtensionIsSentAsAFile() throws Exception {
        String phone = "13900000252";
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));

        // No dot anywhere in the path: a temp folder of digits and a bare name.
        File report = new File(Files.createTempDirectory("fb").toFile(), "report");
        Files.write(report.toPath(), new byte[]{1, 2, 3});

        FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
        FeedBackFragment fragment = (FeedBackFragment) activity.getSupportFragmentManager().getFragments().get(0);
        fragment.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));
        await(() -> server.requests().contains("POST /v2/user/feedback"));

        JSONArray thread = ServerHandler.getJsonWithParams(base + "/v2/user/feedbacks", new HashMap<>())
                .getJSONObject("data").getJSONArray("feedbacks");
        String text = thread.getJSONObject(0).getJSONObject("content").getString("text");
        // [file] tags instead of [image] mark the non-image message.
        assertTrue(text, text.matches("\\[file\\]feedback/.+\\[/file\\]"));
    }

    /**
     * Polls up to 800 times, 25 ms apart, idling the paused main looper each time, then asserts
     * the condition holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
