/*
 * The first test resets the local database and starts a BackendStandIn server from a seed file,
 * then signs in. It stores an unuploaded Video whose files sit under AppConfig.externalDir, with
 * MD5 etags of those files. WorkMenuController.shareWork must start ShareActivity. There the share
 * button uploads the work, and the server then knows it by a new id that the share sheet intent
 * carries. The second test saves an older serialized SlideFilmCache holding an empty drama, then
 * opens the work. No screen may start, the damaged-file toast must appear and the video must keep
 * no config path.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import app.business.WorkMenuController;
import app.config.AppConfig;
import app.tools.SlideCacheHandler;
import cn.galvivo.R;
import cn.galvivo.cache.SlideFilmCache;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.server.bean.film.Drama;
import cn.galvivo.util.FileMd5Util;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The works menus' 分享 on a local work (WorkMenuController.shareWork): the share page uploads the
 * work's video and cover, the stand-in creates the work, and the share sheet opens on it. Opening a
 * work kept in the older serialized form converts it first.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LocalWorkShareTest {
    /**
     * Started inside each test, since the two tests start it in different ways, and stopped in
     * stop.
     */
    private BackendStandIn backend;

    @After
    public void stop() {
        // Idling first lets pending callbacks finish while the server is still running.
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // idleFor advances the paused looper's clock by 100 ms, so delayed posts such as timed
            // UI steps run as well as ready ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes a file of the given size under AppConfig.externalDir and returns its absolute path.
     * The bytes depend on index and path length, so files at different paths differ in content and
     * in MD5.
     */
    private static String file(String path, int size) throws Exception {
        File f = new File(AppConfig.externalDir + path);
        f.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        // For "videos/w4share1.mp4" (length 19) the bytes start 19, 26, 33, and the cast wraps
        // each value to one byte.
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 7 + path.length());
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void sharingALocalWorkCreatesItOnTheServerAndOpensTheShareSheet() throws Exception {
        // Starts from an empty local database so the video stored below is the only one.
        cn.galvivo.login.FreshDatabase.reset();
        backend = BackendStandIn.start(0, "stubs/server/seed.json");
        String base = backend.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", "13800000001"));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", "13800000001").put("code", backend.lastCodeSentTo("13800000001")));
        // A null login result would make the upload run signed out, so it fails the test here.
        assertNotNull(ServerApi.loginByPhoneCode("13800000001", verified.getJSONObject("data").getString("token")));

        Video video = new Video();
        video.setSlideCode("w4share1");
        video.setName("湖边晚霞");
        video.setRace("video");
        video.setDuration(12);
        // Not uploaded, so sharing must upload it and create the work before the sheet can open.
        video.setUploaded(false);
        video.setMp4Path("videos/w4share1.mp4");
        // The stored paths are relative to externalDir, and the etags are MD5s of the files
        // actually written, so they match what is uploaded.
        video.setMp4Etag(FileMd5Util.getFileMd5(file("videos/w4share1.mp4", 300_000)));
        video.setLogoPath("logos/w4share1.jpg");
        video.setLogoEtag(FileMd5Util.getFileMd5(file("logos/w4share1.jpg", 20_000)));
        VideoDao.getInstance().createOrUpdateVideo(video);

        FragmentActivity works = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A plain FragmentActivity hosts the menu, which needs only an activity to start screens
        // from.
        WorkMenuController menu = new WorkMenuController(works, null);
        menu.setWorks(video);
        menu.shareWork();
        // shareWork only starts ShareActivity; the upload starts later, when the share button is
        // clicked.
        Intent opened = shadowOf(works).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), opened.getComponent().getClassName());

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, opened).setup().get();
        share.findViewById(R.id.tv_share).performClick();
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        await(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent sheet = shadowOf(share).getNextStartedActivity();
        assertEquals(CommonShareActivity.class.getName(), sheet.getComponent().getClassName());

        // The share flow sets the server id on this same Video object.
        Integer id = video.getIdInServer();
        assertNotNull(id);
        // Read straight from the server to check the work exists there under that id.
        JSONObject info = ServerHandler.getJson(base + "/v2/video/" + id + "/info", "");
        assertEquals(200, info.getInt("state"));
        assertTrue(info.toString(), info.toString().contains("湖边晚霞"));
        // The id is quoted in the sheet's JSON body because RequestShareBody keeps it as a string.
        assertTrue(sheet.getStringExtra("mRequestShareBody").contains("\"" + id + "\""));
    }

    @Test
    public void anOlderWorkThatCannotBeConvertedShowsTheDamagedFileMessage() throws Exception {
        cn.galvivo.login.FreshDatabase.reset();
        backend = BackendStandIn.start(0, "stubs/server/seed.json");  // it converts no older template
        String base = backend.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();

        Drama drama = new Drama();
        drama.setScenarios(new ArrayList<>());
        SlideFilmCache cache = new SlideFilmCache();
        // drama and slideCode are private fields, so reflection sets them to build a work in the
        // older serialized form.
        java.lang.reflect.Field field = SlideFilmCache.class.getDeclaredField("drama");
        field.setAccessible(true);
        field.set(cache, drama);
        field = SlideFilmCache.class.getDeclaredField("slideCode");
        field.setAccessible(true);
        field.set(cache, "w4old1");
        // The work has a video file on disk, so opening it gets as far as the conversion.
        file("videos/w4old1.mp4", 1000);
        // The serialized cache goes next to the video, named by the slide code.
        assertTrue(SlideCacheHandler.saveObject(cache, AppConfig.externalDir + "videos/w4old1.ser"));
        Video video = new Video();
        video.setSlideCode("w4old1");
        video.setName("湖边旧作");
        video.setRace("video");
        video.setMp4Path("videos/w4old1.mp4");
        // The video is stored with no config path, so opening it needs the older form converted
        // first.
        VideoDao.getInstance().createOrUpdateVideo(video);

        FragmentActivity works = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WorkMenuController menu = new WorkMenuController(works, null);
        menu.setWorks(video);
        menu.openWork();
        // Waits for either outcome, a toast or a started screen, so the assertions below decide
        // which one happened.
        await(() -> ShadowToast.getLatestToast() != null || shadowOf(works).peekNextStartedActivity() != null);
        // Nothing was started because the work could not be opened.
        assertNull(shadowOf(works).getNextStartedActivity());
        assertEquals("文件已经损坏，无法打开",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
        // The failed conversion leaves the video with no config path.
        assertNull(video.getConfigPath());
    }
}
