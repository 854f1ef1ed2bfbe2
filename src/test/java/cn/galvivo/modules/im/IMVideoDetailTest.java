/*
 * Checks saving a chat video to the gallery against a local backend that also serves stored
 * objects. The test first uploads bytes through the backend's signature and storage endpoints. It
 * then opens the video page with the stored URL and a uuid, taps 更多 in the player's top bar, picks
 * 保存视频 in the menu dialog, and polls for the success toast. It ends by comparing the file written
 * under DCIM, named by the uuid, with the uploaded bytes.
 */
package cn.galvivo.modules.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvivo.R;
import cn.galvivo.modules.im.ui.activity.IMVideoDetailActivity;
import cn.galvivo.modules.main.ui.views.MaterialPlayer;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/** A chat's video page: 更多 → 保存视频 downloads the video the storage keeps into DCIM under its uuid. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class IMVideoDetailTest {
    private BackendStandIn backend;
    private String base;

    @Before
    public void start() throws Exception {
        backend = BackendStandIn.start();
        base = backend.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Keeps bytes in the storage as an upload does; answers their url. */
    private String store(String key, byte[] bytes) throws Exception {
        OkHttpClient http = new OkHttpClient();
        JSONObject body = new JSONObject().put("files", new org.json.JSONArray().put(new JSONObject().put("path", key)));
        String token;
        // try-with-resources closes each response and its body.
        try (Response r = http.newCall(new Request.Builder().url(base + "/cv_common/upload/signature")
                .post(RequestBody.create(body.toString(), MediaType.parse("application/json"))).build()).execute()) {
            token = new JSONObject(r.body().string()).getJSONObject("data").getJSONObject("qcloud").getString("token");
        }
        String url = base + "/galvivo-media/" + key;
        try (Response r = http.newCall(new Request.Builder().url(url).header("x-cos-security-token", token)
                .put(RequestBody.create(bytes, MediaType.parse("video/mp4"))).build()).execute()) {
            assertEquals(200, r.code());
        }
        return url;
    }

    private static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown yet; otherwise it reads tv_toast from the
        // custom toast layout.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /**
     * Finds the first view, depth-first, whose text equals the given text exactly, and returns
     * null if there is none.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    @Test
    public void moreThenSaveDownloadsTheVideoIntoDcim() throws Exception {
        byte[] video = "chat video bytes".getBytes(StandardCharsets.UTF_8);
        String url = store("im/video/v42.mp4", video);
        // Storage permissions are granted in advance so the save never meets a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // video_path names a cache file that is never created here. The saved file is expected to
        // take its name from video_uuid, as the check below shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMVideoDetailActivity.class)
                .putExtra("video_path", new File(RuntimeEnvironment.getApplication().getCacheDir(), "v42.mp4").getPath())
                .putExtra("video_download_path", url)
                .putExtra("video_uuid", "v42.mp4")
                .putExtra("video_with", 360).putExtra("video_height", 640);
        ActivityController<IMVideoDetailActivity> controller = Robolectric.buildActivity(IMVideoDetailActivity.class, intent).setup();
        IMVideoDetailActivity activity = controller.get();
        MaterialPlayer player = activity.findViewById(R.id.jzVideoPlayer);

        click(find(player.topContainer, "更多"));
        // Idles so the menu dialog shown by the click exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        // Finding 举报 confirms the latest dialog is the 更多 menu before 保存视频 is tapped.
        assertNotNull(find(menu.getWindow().getDecorView(), "举报"));
        click(find(menu.getWindow().getDecorView(), "保存视频"));

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "v42.mp4");
        // Polls up to 400 × 50 ms, about 20 seconds, for the success toast, idling the looper so
        // the download's callbacks reach the main thread.
        for (int i = 0; i < 400 && !"视频下载成功".equals(lastToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("视频下载成功", lastToast());
        assertTrue(saved.exists());
        // A byte-for-byte compare proves the saved file is the stored video, not just a file of
        // that name.
        assertArrayEquals(video, java.nio.file.Files.readAllBytes(saved.toPath()));
    }
}
