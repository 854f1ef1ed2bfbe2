/*
 * Drives the upload recorder end to end under Robolectric against a BackendStandIn that is started
 * for each test. signIn logs a user in through the verify-code endpoints, grants the camera, audio
 * and storage permissions and clears any sticky ShortVideoUploadEvent. Each test then steps the
 * main looper by hand and polls with await. The first test follows a route jump to the recorder,
 * opens the editor, starts the upload service itself, and checks the sticky event and the stored
 * objects. The second test checks that a failed first start still reaches the editor, and the
 * third feeds two bundles in turn to one service. Both service tests shut down and await the
 * service's executor before returning.
 */
package cn.galvivo.modules.short_video_record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config.AppConfig;
import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.short_video_record.model.ShortVideoUploadEvent;
import cn.galvivo.modules.short_video_record.service.ShortVideoUpLoadService;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import server.BackendStandIn;
import server.UploadEndpoints;

/**
 * The upload recorder, opened by its route: a clip recorded there (record, pause, 下一步) opens in the
 * upload editor, whose 上传 generates the video and its cover and hands them to the upload service; the
 * stand-in's storage keeps both, and the upload is told (ShortVideoUploadEvent "success", with the urls),
 * which closes the editor. The host's media reader stands in for a device (ShortVideoRecordTest.ReadableClips).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortVideoRecordTest.ReadableClips.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ShortVideoUploadTest {

    /**
     * Created fresh in signIn and stopped in stopBackend, so each test talks to its own backend.
     */
    private BackendStandIn backend;

    @Before
    public void signIn() throws Exception {
        ActManager.setFromStart(true);
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        // All four server bases point at the same local backend, and the Retrofit client is
        // rebuilt right after so that it is built against those bases.
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        String phone = "13800003535";
        // Sign-in is a fixed sequence: request a code, read back the code the backend recorded for
        // this phone, exchange it for a token, then log in with the token.
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        // A null login result fails the setup here, before any screen is opened.
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        // Removes a sticky event left by an earlier test, so a later getStickyEvent sees only this
        // test's upload result.
        EventBus.getDefault().removeStickyEvent(ShortVideoUploadEvent.class);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Polls done up to 400 times. Each round sleeps 50 ms of real time for background threads and
     * then advances the main looper by 100 ms, so the limit is about 20 s of wall time and 40 s of
     * looper time. If done is still false at the end, assertTrue fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aRecordedClipIsEditedAndUploadedToTheStorage() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The route names the short_video_upload page with a 3 to 60 second range. Robolectric
        // only records the started activity, so the test reads that intent and builds the screen
        // itself.
        UnifyJumpHandler.INS.jump(from, new JSONObject("{page:short_video_upload,data:{upload_position:'homework',"
                + "min_duration:3,max_duration:60,file_place:'homework',file_storage:'qcloud'}}"), false);
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(ShortVideoUploadMainActivity.class.getName(), opened.getComponent().getClassName());

        ShortVideoUploadMainActivity record = Robolectric.buildActivity(ShortVideoUploadMainActivity.class, opened).setup().get();
        // One second of looper time lets the recorder finish setting up before the first tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        record.findViewById(R.id.rb_start).performClick();
        // Four seconds of looper time pass between the start tap and the pause tap, which is more
        // than the route's min_duration of 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        record.findViewById(R.id.rb_start).performClick();
        View next = record.findViewById(R.id.btn_next);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent edit = shadowOf(record).getNextStartedActivity();
        assertEquals(ShortVideoUploadEditerActivity.class.getName(), edit.getComponent().getClassName());
        // upload_position from the route must reach the editor's intent through the recorder.
        assertEquals("homework", edit.getStringExtra("upload_position"));

        ShortVideoUploadEditerActivity editor = Robolectric.buildActivity(ShortVideoUploadEditerActivity.class, edit).setup().get();
        View upload = editor.findViewById(R.id.tv_upload_editor_confirm);
        // Waits until the confirm view is visible before tapping it.
        await(() -> upload.getVisibility() == View.VISIBLE);
        upload.performClick();
        // The upload is started as a service, which Robolectric only records; the test takes the
        // recorded intent and builds and runs the service itself with startId 1.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent uploading = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ShortVideoUpLoadService service = Robolectric.buildService(ShortVideoUpLoadService.class, uploading).create().get();
        // The cover bytes are read before onStartCommand so they can later be compared with what
        // the storage received.
        byte[] cover = Files.readAllBytes(new File(editor.thumbPath).toPath());
        service.onStartCommand(uploading, 0, 1);
        await(editor::isFinishing);

        ShortVideoUploadEvent told = EventBus.getDefault().getStickyEvent(ShortVideoUploadEvent.class);
        assertEquals("success", told.msg);
        // A storage key is the file path relative to AppConfig.externalDir with any leading slash
        // removed. For example, externalDir + "/video2/a.mp4" gives "video2/a.mp4", and the
        // event's url must end with "/" plus that key.
        String clipKey = editor.outputPath.substring(AppConfig.externalDir.length()).replaceFirst("^/", "");
        String coverKey = editor.thumbPath.substring(AppConfig.externalDir.length()).replaceFirst("^/", "");
        assertTrue(told.video.getMp4Url().endsWith("/" + clipKey));
        assertTrue(told.video.getLogoUrl().endsWith("/" + coverKey));
        // The clip only has to exist in storage, while the cover must match byte for byte.
        assertNotNull(UploadEndpoints.object(clipKey));
        assertArrayEquals(cover, UploadEndpoints.object(coverKey));
        assertTrue(record.isFinishing());
        // Shutting down and awaiting the executor keeps upload work from running on into the next
        // test, which has a different backend.
        service.executor.shutdown();
        assertTrue(service.executor.awaitTermination(20, TimeUnit.SECONDS));
    }

    @Test
    public void aRecordingAfterAFailedStartStillOpensTheEditor() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortVideoUploadMainActivity.class);
        org.robolectric.android.controller.ActivityController<ShortVideoUploadMainActivity> screen =
                Robolectric.buildActivity(ShortVideoUploadMainActivity.class, intent).setup();
        ShortVideoUploadMainActivity record = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Creates the directory that the unfinished startRecord path points into.
        new File(AppConfig.externalDir).mkdirs();
        // the recorder still has a task running, so the first start fails (存在未完成的任务)
        record.recorder.startRecord(AppConfig.externalDir + "unfinished.mp4", null);
        View start = record.findViewById(R.id.rb_start);
        start.performClick();
        start.performClick();  // pause
        start.performClick();  // record again
        // Four seconds of looper time are recorded after the restart, before the last tap pauses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        start.performClick();
        record.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent edit = shadowOf(record).getNextStartedActivity();
        assertNotNull(edit);
        assertEquals(ShortVideoUploadEditerActivity.class.getName(), edit.getComponent().getClassName());
        screen.destroy();
    }

    @Test
    public void anUploadAfterAFinishedOneGoesUpToo() throws Exception {
        // One service instance handles both uploads, so the second start reaches a service whose
        // first upload has already finished.
        ShortVideoUpLoadService service = Robolectric.buildService(ShortVideoUpLoadService.class).create().get();
        for (String name : new String[]{"first", "second"}) {
            // Each round writes a small clip and cover under video2/ of externalDir. Their
            // contents are the round's name, so the files differ between rounds.
            File clip = new File(AppConfig.externalDir + "video2/" + name + ".mp4");
            File cover = new File(AppConfig.externalDir + "video2/" + name + ".jpg");
            clip.getParentFile().mkdirs();
            Files.write(clip.toPath(), name.getBytes());
            Files.write(cover.toPath(), (name + " cover").getBytes());
            Bundle bundle = new Bundle();
            bundle.putString("video_path", clip.getPath());
            bundle.putString("thumb_path", cover.getPath());
            bundle.putSerializable("video", new Video());
            bundle.putString("upload_position", "homework");
            bundle.putString(ShortVideoUpLoadService.placeKey, "homework");
            bundle.putString(ShortVideoUpLoadService.storageKey, "qcloud");
            // The bundle travels under the sv_bundle extra; placeKey and storageKey are the
            // service's own key names.
            service.onStartCommand(new Intent().putExtra("sv_bundle", bundle), 0, 1);
            // The second upload replaces the sticky event, so the wait also checks the mp4 url's
            // ending. The first round's event does not end with "/video2/second.mp4", so it cannot
            // satisfy the second wait.
            await(() -> {
                ShortVideoUploadEvent told = EventBus.getDefault().getStickyEvent(ShortVideoUploadEvent.class);
                return told != null && "success".equals(told.msg) && told.video.getMp4Url().endsWith("/video2/" + name + ".mp4");
            });
        }
        service.executor.shutdown();
        assertTrue(service.executor.awaitTermination(20, TimeUnit.SECONDS));
    }
}
