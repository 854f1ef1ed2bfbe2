package cn.galvivo.modules.short_video_record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.short_video_record.service.ShortVideoRecordUpLoadService;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.Video;
import app.config.AppConfig;
import server.BackendStandIn;

/**
 * A picked clip published from the publish screen goes up through the app's upload and the stand-in
 * keeps it as a work of the signed-in user, under the title typed, once.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ShortVideoPublishTest {

    private BackendStandIn backend;
    private String base;

    @Before
    public void signIn() throws Exception {
        ActManager.setFromStart(true);
        backend = BackendStandIn.start();
        base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        String phone = "13800003333";
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aPublishedClipIsKeptAsTheUsersWork() throws Exception {
        File dir = new File(AppConfig.externalDir, "sv_record");
        dir.mkdirs();
        File clip = new File(dir, "clip.mp4");
        byte[] clipBytes = "a short clip".getBytes("UTF-8");
        Files.write(clip.toPath(), clipBytes);
        File thumb = new File(dir, "clip.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(thumb)) {
            android.graphics.Bitmap.createBitmap(90, 160, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        Video video = new Video();
        video.setDuration(5);

        // The editor opens it, handing over its output and cover.
        android.app.Activity editor = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ShortVideoRecordPublishActivity.showActivity(editor, 0,
                clip.getAbsolutePath(), thumb.getAbsolutePath(), video);
        Intent opened = shadowOf(editor).getNextStartedActivity();
        ShortVideoRecordPublishActivity publish =
                Robolectric.buildActivity(ShortVideoRecordPublishActivity.class, opened).setup().get();
        ((EditText) publish.findViewById(R.id.et_title)).setText("湖边的晚风");
        publish.findViewById(R.id.fragment_publish).performClick();
        await(publish::isFinishing);

        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ShortVideoRecordUpLoadService.class.getName(), upload.getComponent().getClassName());
        ShortVideoRecordUpLoadService service =
                Robolectric.buildService(ShortVideoRecordUpLoadService.class, upload).create().get();
        service.onStartCommand(upload, 0, 1);

        JSONObject query = new JSONObject().put("kw", "湖边的晚风").put("page", 1).put("length", 10);
        await(() -> {
            try {
                return ServerHandler.postJsonObject(base + "/search/video", query).toString().contains("湖边的晚风");
            } catch (Exception e) {
                return false;
            }
        });
        // Clip and cover go up together: the work is created once, not once per file.
        service.executor.shutdown();
        assertTrue(service.executor.awaitTermination(20, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(1, backend.requests().stream().filter("POST /v2/video/create"::equals).count());
    }
}
