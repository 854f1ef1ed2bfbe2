/*
 * Runs the recorder flow end to end on Robolectric with native graphics. setUp signs in to a
 * freshly started BackendStandIn by phone code. The main test records in
 * ShortVideoRecordMainActivity, edits in ShortVideoRecordEditerActivity, publishes, and runs the
 * upload service by hand until the server's search finds the title. ReadableClips replaces
 * MediaMetadataRetriever, so any existing file reads as a 720 x 1280 clip of 4 s. Other tests open
 * the editor through its two showActivity overloads, recover from a failed first start, and delete
 * the last recorded part.
 */
package cn.galvivo.modules.short_video_record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;


import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.short_video_record.service.ShortVideoRecordUpLoadService;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.hanlder.NewShareLauncher;
import server.BackendStandIn;

/**
 * The recorder: a clip recorded there (record, pause, 下一步) opens in
 * the editor, whose 下一步 generates the video and opens the publish screen, and the published clip is
 * kept by the stand-in as the user's work, created once for clip and cover. The host's media reader
 * stands in for a device that can read the recorded files (ReadableClips).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortVideoRecordTest.ReadableClips.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ShortVideoRecordTest {

    /** A device's media reader: any file it is given reads as a 4 s portrait clip with a blank frame. */
    @Implements(MediaMetadataRetriever.class)
    public static class ReadableClips {
        /**
         * Set only by setDataSource; while it is null, every read returns null.
         */
        private String path;

        @Implementation
        protected void setDataSource(String path) {
            // A path with no file behind it throws, so a reader that opens a clip before it is
            // written sees a failure.
            if (!new File(path).exists()) throw new IllegalArgumentException(path);
            this.path = path;
        }

        @Implementation
        protected String extractMetadata(int key) {
            if (path == null) return null;
            // Only width, height and duration are answered; every other key, rotation included,
            // gives null.
            switch (key) {
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                    return "720";
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                    return "1280";
                case MediaMetadataRetriever.METADATA_KEY_DURATION:
                    // 4000 ms is above the 3 s a clip needs for 下一步.
                    return "4000";
                default:
                    return null;
            }
        }

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs) {
            // A blank 72 x 128 frame, a tenth of 720 x 1280 each way, keeping the portrait shape.
            return path == null ? null : Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        }

        @Implementation
        protected void release() {
        }
    }

    private BackendStandIn backend;
    private String base;

    @Before
    public void signIn() throws Exception {
        ActManager.setFromStart(true);
        backend = BackendStandIn.start();
        base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        // Signs in the way a user would: it asks for a code, reads the code from the backend's log
        // for that phone, trades it for a token, and logs in with that token. A null login fails
        // setup.
        String phone = "13800003434";
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
        // Camera and audio are granted along with storage, so the recorder screen does not stop at
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Makes 400 polls, each with a 50 ms real sleep and 100 ms of looper time, so up to 40 s
        // of posted delays can run while background work proceeds.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aRecordedClipGoesThroughTheEditorAndIsPublished() throws Exception {
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        NewShareLauncher.launch(from, null, 1);  // a post bar's 分享视频
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(ShortVideoRecordMainActivity.class.getName(), opened.getComponent().getClassName());

        ShortVideoRecordMainActivity record = Robolectric.buildActivity(ShortVideoRecordMainActivity.class, opened).setup().get();
        // Idles a second of looper time so delayed work posted during setup runs before record is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        record.findViewById(R.id.record_btn).performClick();
        // Four seconds between record and pause give one part above the 3 s minimum, so iv_next is
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        record.findViewById(R.id.record_btn).performClick();
        View next = record.findViewById(R.id.iv_next);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent edit = shadowOf(record).getNextStartedActivity();
        assertEquals(ShortVideoRecordEditerActivity.class.getName(), edit.getComponent().getClassName());
        // The recording must have written data to videoPath before the editor opens on it.
        assertTrue(new File(record.videoPath).length() > 0);

        ShortVideoRecordEditerActivity editor = Robolectric.buildActivity(ShortVideoRecordEditerActivity.class, edit).setup().get();
        View generate = editor.findViewById(R.id.btn_next);
        // btn_next is polled for because it is not visible straight after setup.
        await(() -> generate.getVisibility() == View.VISIBLE);
        generate.performClick();
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent publishing = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShortVideoRecordPublishActivity.class.getName(), publishing.getComponent().getClassName());

        ShortVideoRecordPublishActivity publish = Robolectric.buildActivity(ShortVideoRecordPublishActivity.class, publishing).setup().get();
        ((EditText) publish.findViewById(R.id.et_title)).setText("楼下的猫");
        publish.findViewById(R.id.fragment_publish).performClick();
        // Publishing finishes the screen and starts the upload service, which Robolectric only
        // records. The service is then built and started by hand with the same Intent.
        await(publish::isFinishing);
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ShortVideoRecordUpLoadService service =
                Robolectric.buildService(ShortVideoRecordUpLoadService.class, upload).create().get();
        service.onStartCommand(upload, 0, 1);
        // The title serves as the search keyword, so a search hit shows that the work reached the
        // server.
        JSONObject query = new JSONObject().put("kw", "楼下的猫").put("page", 1).put("length", 10);
        await(() -> {
            try {
                return ServerHandler.postJsonObject(base + "/search/video", query).toString().contains("楼下的猫");
            } catch (Exception e) {
                return false;
            }
        });
        // Clip and cover go up together: the work is created once, not once per file.
        service.executor.shutdown();
        assertTrue(service.executor.awaitTermination(20, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(1, backend.requests().stream().filter("POST /v2/video/create"::equals).count());
    }

    @Test
    public void theMusicPickedForRecordingBecomesTheEditorsBackgroundMusic() throws Exception {
        // One-byte files are enough, because ReadableClips only checks that a path exists.
        File clip = new File(app.config.AppConfig.externalDir + "TXUGC/TXUGC_music.mp4");
        File song = new File(app.config.AppConfig.externalDir + "music/song.mp3");
        clip.getParentFile().mkdirs();
        song.getParentFile().mkdirs();
        java.nio.file.Files.write(clip.toPath(), new byte[]{1});
        java.nio.file.Files.write(song.toPath(), new byte[]{1});
        cn.galvivo.bean.MusicNetBeanResponse.MusicBean music = new cn.galvivo.bean.MusicNetBeanResponse.MusicBean();
        // audio_path is relative to externalDir; the editor has to resolve it to song's full path,
        // as the first assert checks.
        music.audio_path = "music/song.mp3";
        music.start = 2000;
        music.end = 6000;
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ShortVideoRecordEditerActivity.showActivity(from, clip.getPath(), 1, music, 0);
        Robolectric.buildActivity(ShortVideoRecordEditerActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The editor's TXVideoEditer is reached through VideoThumbnailManager, and its bgm fields
        // hold what the editor passed on.
        com.tencent.ugc.TXVideoEditer editer = videoedit.VideoThumbnailManager.getInstance().getEditer();
        assertEquals(song.getPath(), editer.bgmPath);
        // start and end carry over unchanged, in ms: 2000 to 6000, a span of 4 s.
        assertEquals(2000, editer.bgmStartMs);
        assertEquals(6000, editer.bgmEndMs);
    }

    @Test
    public void theOverloadWithAResolutionOpensTheEditorOnItsClip() throws Exception {
        File clip = new File(app.config.AppConfig.externalDir + "TXUGC/TXUGC_resolution.mp4");
        clip.getParentFile().mkdirs();
        java.nio.file.Files.write(clip.toPath(), new byte[]{1});
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // This overload takes the resolution first and the path fourth; the editor built from its
        // Intent must stay open.
        ShortVideoRecordEditerActivity.showActivity(from, 720, 1, clip.getPath(), 9600);
        ShortVideoRecordEditerActivity editor = Robolectric.buildActivity(ShortVideoRecordEditerActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void aRecordingAfterAFailedStartStillReachesTheEditor() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortVideoRecordMainActivity.class);
        org.robolectric.android.controller.ActivityController<ShortVideoRecordMainActivity> screen =
                Robolectric.buildActivity(ShortVideoRecordMainActivity.class, intent).setup();
        ShortVideoRecordMainActivity record = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        new File(app.config.AppConfig.externalDir).mkdirs();
        // the recorder still has a task running, so the first start fails (存在未完成的任务)
        record.ugcRecord.startRecord(app.config.AppConfig.externalDir + "unfinished.mp4", null);
        View start = record.findViewById(R.id.record_btn);
        // The first press meets the unfinished task and fails to start; pausing and pressing again
        // must still record a part.
        start.performClick();
        start.performClick();  // pause
        start.performClick();  // record again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // This press pauses after 4 s of recording, enough for iv_next to lead on.
        start.performClick();
        record.findViewById(R.id.iv_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent edit = shadowOf(record).getNextStartedActivity();
        assertNotNull(edit);
        assertEquals(ShortVideoRecordEditerActivity.class.getName(), edit.getComponent().getClassName());
        // The controller is kept so that the screen can be destroyed at the end.
        screen.destroy();
    }

    /** Records a part of about the given length (record, wait, pause). */
    private static void recordPart(ShortVideoRecordMainActivity record, Duration length) {
        record.findViewById(R.id.record_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(length);
        record.findViewById(R.id.record_btn).performClick();
        // Drains the pause's posted work, so the part is counted before the next press.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletingTheLastPartTakesItsTimeBackBelowTheMinimum() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortVideoRecordMainActivity.class);
        ShortVideoRecordMainActivity record = Robolectric.buildActivity(ShortVideoRecordMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two parts of about 2 s each: 4 s together passes the 3 s minimum, while one alone does
        // not.
        recordPart(record, Duration.ofSeconds(2));
        recordPart(record, Duration.ofSeconds(2));
        View next = record.findViewById(R.id.iv_next);
        assertTrue(next.isEnabled());
        assertEquals(2, record.ugcRecord.getPartsManager().getPartsPathList().size());

        record.findViewById(R.id.iv_delete).performClick();
        // The delete button asks for confirmation, and the dialog is taken as the latest one
        // shown.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, record.ugcRecord.getPartsManager().getPartsPathList().size());
        // the first part alone is under the 3 s a clip needs: 下一步 is off again
        assertTrue(record.ugcRecord.getPartsManager().getDuration() < 3000);
        assertEquals(View.VISIBLE, next.getVisibility());
        assertTrue(!next.isEnabled());
        // The time label again shows the first part's text, read from recordedParts.
        assertEquals(record.recordedParts.get(0), ((android.widget.TextView) record.findViewById(R.id.time)).getText().toString());
    }
}
