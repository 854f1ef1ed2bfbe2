/*
 * Tests cloud uploads against a local test backend. Each test resets the database and signs in a
 * seeded user, and a purchase gives storage space where one is needed. Album drafts are written as
 * real files, with a JSON config and a database row. They go to the shared upload presenter, whose
 * listener callbacks are recorded in order. The checks cover the order of the queue, the progress
 * steps, and what the backend keeps. A user without space gets the server's refusal. The panel
 * also offers storage for sale. The main looper is paused, so await advances it in steps.
 */
package cn.galvivo.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import app.config.AppConfig;
import app.tools.SlideCacheHandler;
import cn.galvivo.R;
import cn.galvivo.modules.album_new.model.bean.DraftBean;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.cloud_storage.activity.StorageBuyActivity;
import cn.galvivo.modules.main.presenter.LocalAndDraftUploadPresenter;
import cn.galvivo.modules.main.ui.fragment.WorksNewCloudFragment;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.model.Draft;
import listener.DownloadProgressListener;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The works page's cloud: the cloud panel shows the signed-in user's space from the stand-in, a
 * local album draft goes up through the upload queue (prepare, each file, the config) and the
 * stand-in keeps it among the user's cloud drafts; a user with no space open is refused with the
 * server's message and the panel offers the space for sale.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WorksCloudUploadTest {
    private BackendStandIn backend;
    private String base;

    private void signIn(String phone) throws Exception {
        // The database is reset before the backend starts, so drafts from earlier tests do not
        // carry over.
        cn.galvivo.login.FreshDatabase.reset();
        backend = BackendStandIn.start(0, "stubs/server/seed.json");
        base = backend.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    @After
    public void stop() {
        // Pending main-thread work runs before the backend is stopped, while its requests can
        // still be answered.
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    /**
     * Each of up to 800 rounds sleeps 25 ms and moves the paused looper clock on by 100 ms, so
     * timed posts fire within about 20 seconds of wall time.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search for any shown TextView whose text contains the given text; a substring
     * match, so "总容量20.0GB" matches inside a longer label.
     */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Writes size bytes under externalDir/works/. Byte i is the low 8 bits of i*31 plus the name's
     * hash, so files with different names differ in content. For example, with a hash of 0, bytes
     * 0, 1 and 2 are 0, 31 and 62.
     */
    private static File file(String name, int size) throws Exception {
        File f = new File(AppConfig.externalDir + "works/" + name);
        f.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31 + name.hashCode());
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    /** An album draft of one photo as the album maker saves it (its JSON and its row). */
    private static Draft albumDraft(String code, String name) throws Exception {
        MediaInfo photo = new MediaInfo();
        photo.type = "type_photo";
        photo.imageCropPath = file(code + ".jpg", 200_000).getAbsolutePath();
        DraftBean bean = new DraftBean();
        bean.selectMediaList = new ArrayList<>();
        bean.selectMediaList.add(photo);
        bean.studioTitle = name;
        bean.slideCode = code;
        String config = AppConfig.externalDir + "works/" + code + ".json";
        // The JSON config must be saved before the row points at it, or the upload has no config
        // to read.
        assertTrue(SlideCacheHandler.saveDraft(bean, config));
        Draft draft = new Draft();
        draft.setSlideCode(code);
        // The same slide type 8 is used later with findByCode to read the row back.
        draft.setSlideType(8);
        draft.setName(name);
        draft.setConfigPath(config);
        draft.setLogoPath(file(code + "_logo.jpg", 20_000).getAbsolutePath());
        // createOrUpdate replaces an existing row with the same code instead of adding a
        // duplicate.
        DraftDao.getInstance().createOrUpdate(draft);
        return draft;
    }

    /**
     * Records every callback as a string in arrival order, so the tests can check both presence
     * and order with indexOf. onFailure is logged as "waiting" because the test expects it for a
     * draft queued behind another.
     */
    private static class Listener implements DownloadProgressListener {
        final java.util.List<String> seen = new java.util.ArrayList<>();

        public void onStart(String code) { seen.add("start " + code); }

        public void onProgress(String code, int progress) { seen.add("progress " + progress); }

        public void onSuccess(String code) { seen.add("success " + code); }

        public void onFailure(String code) { seen.add("waiting " + code); }

        public void onError(String code, String msg) { seen.add("error " + msg); }
    }

    @Test
    public void aDraftUploadedThroughTheQueueIsKeptInTheCloudAndThePanelShowsTheSpace() throws Exception {
        signIn("13800000001");
        cn.galvivo.pay.Purchases.buy(base, "storage_20g");  // Lan buys 20 GB
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment and creates its views before the next line looks them
        // up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, WorksNewCloudFragment.newInstance()).commitNow();
        View panel = host.findViewById(android.R.id.content);
        await(() -> shows(panel, "总容量20.0GB"));
        // The material layout stays hidden on this panel.
        assertEquals(View.GONE, host.findViewById(R.id.rl_material_layout).getVisibility());

        Draft first = albumDraft("upload1", "湖边草稿");
        Draft second = albumDraft("upload2", "晚霞草稿");
        Listener listener = new Listener();
        // The presenter is a shared singleton, so the listener is removed in finally even when the
        // wait fails, and it does not leak into later tests.
        LocalAndDraftUploadPresenter.sInstance.addListener(listener);
        try {
            LocalAndDraftUploadPresenter.sInstance.uploadLocalDraft(first);
            LocalAndDraftUploadPresenter.sInstance.uploadLocalDraft(second);  // waits behind the first
            // Only the second draft's success is awaited, because the queue finishes it last.
            await(() -> listener.seen.contains("success upload2"));
        } finally {
            LocalAndDraftUploadPresenter.sInstance.removeListener(listener);
        }
        assertTrue(listener.seen.toString(), listener.seen.contains("waiting upload2"));
        // Order check: the first draft succeeded before the second one started, so the uploads ran
        // one at a time.
        assertTrue(listener.seen.indexOf("success upload1") < listener.seen.indexOf("start upload2"));

        // Reads the first 20 unpublished cloud works, which must include both draft names.
        JSONObject cloud = ServerHandler.getJson(base + "/v1/cloud/work/list?kind=un_published&start=0&length=20", "");
        assertTrue(cloud.toString(), cloud.toString().contains("湖边草稿") && cloud.toString().contains("晚霞草稿"));
        Draft kept = DraftDao.getInstance().findByCode(8, "upload1");
        // The local row is marked as uploaded, and its work id appears in the cloud list, linking
        // the row to the server's copy.
        assertTrue(kept.getUploadedCloudStorage());
        assertTrue(cloud.toString().contains(kept.getWorkId()));
    }

    @Test
    public void aDraftOfThreeFilesReachesOneHundredPercent() throws Exception {
        signIn("13800000001");
        cn.galvivo.pay.Purchases.buy(base, "storage_20g");
        Draft draft = albumDraft("upload3", "三个文件的草稿");
        // A second photo is added to the saved config so that the draft counts as three files.
        DraftBean bean = SlideCacheHandler.loadDraft(draft.getConfigPath());
        MediaInfo photo = new MediaInfo();
        photo.type = "type_photo";
        photo.imageCropPath = file("upload3_2.jpg", 150_000).getAbsolutePath();
        bean.selectMediaList.add(photo);
        assertTrue(SlideCacheHandler.saveDraft(bean, draft.getConfigPath()));
        Listener listener = new Listener();
        LocalAndDraftUploadPresenter.sInstance.addListener(listener);
        try {
            LocalAndDraftUploadPresenter.sInstance.uploadLocalDraft(draft);
            await(() -> listener.seen.contains("success upload3"));
        } finally {
            LocalAndDraftUploadPresenter.sInstance.removeListener(listener);
        }
        // With three files, the first finished one gives 33 percent (100 × 1 / 3, truncated); the
        // last gives 100.
        assertTrue(listener.seen.toString(), listener.seen.contains("progress 33"));
        assertTrue(listener.seen.toString(), listener.seen.contains("progress 100"));
    }

    @Test
    public void withoutCloudSpaceTheUploadIsRefusedAndThePanelOffersTheSpace() throws Exception {
        signIn("13800000002");  // Mei: no space, not a super VIP
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, WorksNewCloudFragment.newInstance()).commitNow();
        View panel = host.findViewById(android.R.id.content);
        // A user with no space sees the sale offer, with the size and yearly price, instead of the
        // capacity.
        await(() -> shows(panel, "20GB存储空间·28元/年"));
        host.findViewById(R.id.btn_action).performClick();  // 购买
        // the panel starts it from the app's top activity, else from the application
        android.app.Activity top = cn.galvivo.utilcode.util.ActivityUtils.getTopActivity();
        // getNextStartedActivity takes the intent off the queue, so it can be read only once.
        Intent buy = top == null ? null : shadowOf(top).getNextStartedActivity();
        if (buy == null) buy = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StorageBuyActivity.class.getName(), buy.getComponent().getClassName());

        Listener listener = new Listener();
        LocalAndDraftUploadPresenter.sInstance.addListener(listener);
        try {
            // The draft is made inside the try, after the listener is registered, so no early
            // callback is missed.
            LocalAndDraftUploadPresenter.sInstance.uploadLocalDraft(albumDraft("w4d3", "没空间的草稿"));
            await(() -> listener.seen.stream().anyMatch(s -> s.startsWith("error")));
        } finally {
            LocalAndDraftUploadPresenter.sInstance.removeListener(listener);
        }
        // The error carries the server's message verbatim.
        assertTrue(listener.seen.toString(), listener.seen.contains("error 云空间不足，请购买或扩容后再上传"));
        // After the refusal the presenter is no longer uploading, so later uploads are not
        // blocked.
        assertTrue(!LocalAndDraftUploadPresenter.sInstance.isUpLoading());
    }
}
