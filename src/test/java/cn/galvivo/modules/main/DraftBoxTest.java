/*
 * Tests the draft box and My Drafts screens against a backend seeded from stubs/server/seed.json.
 * Each test calls signIn, which resets the database and starts its own backend before logging in;
 * stop idles the looper and then stops that backend. A test writes a photo file and a DraftBean
 * config with SlideCacheHandler.saveDraft and stores a matching Draft row through DraftDao. It
 * then opens the screens from their started Intents and checks shown texts with shows, along with
 * the DAO's uploaded flag.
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

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;

import app.config.AppConfig;
import app.tools.SlideCacheHandler;
import cn.galvivo.R;
import cn.galvivo.modules.album_new.model.bean.DraftBean;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.main.ui.activity.LocalAndDraftActivity;
import cn.galvivo.modules.main.ui.activity.WorksNewActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The works page's 草稿箱 opens the draft box (LocalAndDraftActivity with its
 * DraftFragmentPagerAdapter): its 未发布 page (DraftFragment) lists the album draft kept in the
 * ORMLite drafts, and the row's 上传云空间 sends it through the upload queue to the cloud, where
 * the stand-in keeps it; the row then reads 已上传云空间, and still does when the box is opened again
 * (the cloud's source_check names the draft's config).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DraftBoxTest {
    /**
     * Set only in signIn, and stop dereferences it, so every test must call signIn first.
     */
    private BackendStandIn backend;
    private String base;

    private void signIn(String phone) throws Exception {
        cn.galvivo.login.FreshDatabase.reset();
        backend = BackendStandIn.start(0, "stubs/server/seed.json");
        base = backend.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        // Only the first domain points at the backend; the other three are empty strings.
        cn.galvivo.consts.Settings.getInstance().applyDomains(base, "", "", "");
        RetrofitProvider.instance.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    @After
    public void stop() {
        // Runs pending main-thread work while the backend can still answer it.
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    /**
     * 800 rounds of a 25 ms sleep plus 100 ms of looper time, twice the rounds of the other
     * helpers, for the upload's longer path.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Counts only a view that is shown with all its ancestors, and matches substrings. A check's
     * text must therefore not sit inside another shown label; for example, 已上传云空间 is not part of
     * 未上传云空间.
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

    private static File file(String name, int size) throws Exception {
        File f = new File(AppConfig.externalDir + "drafts/" + name);
        f.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        // Each byte is the index times 17 plus the name's hash, cut to 8 bits. Files with
        // different names get different contents, and the file is exactly size bytes long.
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 17 + name.hashCode());
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    @Test
    public void theDraftBoxListsTheDraftAndItsUploadIsKeptInTheCloud() throws Exception {
        signIn("13800000001");
        cn.galvivo.pay.Purchases.buy(base, "storage_20g");  // Lan buys 20 GB of cloud space
        MediaInfo photo = new MediaInfo();
        photo.type = "type_photo";
        photo.imageCropPath = file("draft1.jpg", 120_000).getAbsolutePath();
        DraftBean bean = new DraftBean();
        bean.selectMediaList = new ArrayList<>();
        bean.selectMediaList.add(photo);
        bean.studioTitle = "山间草稿";
        bean.slideCode = "draft1";
        String config = AppConfig.externalDir + "drafts/draft1.json";
        assertTrue(SlideCacheHandler.saveDraft(bean, config));
        Draft draft = new Draft();
        draft.setSlideCode("draft1");
        // Type 8 with code "draft1" is the key that findByCode is later given to read this row
        // back.
        draft.setSlideType(8);
        draft.setName("山间草稿");
        draft.setConfigPath(config);
        draft.setLogoPath(file("draft1_logo.jpg", 10_000).getAbsolutePath());
        DraftDao.getInstance().createOrUpdate(draft);

        android.app.Activity start = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        UnifyJumpHandler.INS.jump(start, new JSONObject().put("page", "my_works"), false);
        WorksNewActivity works = Robolectric.buildActivity(WorksNewActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        works.rl_draft.performClick();
        Intent opened = shadowOf(works).getNextStartedActivity();
        assertEquals(LocalAndDraftActivity.class.getName(), opened.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<LocalAndDraftActivity> first = Robolectric.buildActivity(LocalAndDraftActivity.class, opened).setup();
        LocalAndDraftActivity box = first.get();
        View page = box.findViewById(android.R.id.content);
        // Waits for the draft's title, which appears once the page has read the DAO.
        await(() -> shows(page, "山间草稿"));
        assertTrue(shows(page, "未发布") && shows(page, "已发布") && shows(page, "本地作品"));
        assertTrue(shows(page, "未上传云空间"));

        RecyclerView list = box.findViewById(R.id.lv_works);
        // Child 0 is the only draft's row. Its tv_menu starts the upload.
        list.getChildAt(0).findViewById(R.id.tv_menu).performClick();  // 上传云空间
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is optional, so it is confirmed only when one is showing.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            // on mobile data the page asks first
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        }
        await(() -> shows(page, "已上传云空间"));
        // Reads the backend's unpublished cloud list directly. The assert message is the whole
        // response, so a failure shows what the cloud holds.
        JSONObject cloud = ServerHandler.getJson(base + "/v1/cloud/work/list?kind=un_published&start=0&length=20", "");
        assertTrue(cloud.toString(), cloud.toString().contains("山间草稿"));
        assertTrue(DraftDao.getInstance().findByCode(8, "draft1").getUploadedCloudStorage());

        // opened again, the page asks the cloud which drafts it holds (source_check) and the row stays uploaded
        first.pause().stop().destroy();
        org.robolectric.android.controller.ActivityController<LocalAndDraftActivity> second = Robolectric.buildActivity(LocalAndDraftActivity.class, opened).setup();
        LocalAndDraftActivity again = second.get();
        View pageAgain = again.findViewById(android.R.id.content);
        // The backend keeps every request, so the display/ask count includes both openings.
        await(() -> shows(pageAgain, "山间草稿") && backend.requests().stream().filter(r -> r.startsWith("GET /v1/cloud/user/display/ask")).count() >= 2);
        // An extra 500 ms of looper time lets the cloud's answer reach the row before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shows(pageAgain, "已上传云空间"));
        assertTrue(DraftDao.getInstance().findByCode(8, "draft1").getUploadedCloudStorage());
        second.pause().stop().destroy();
    }

    /** 我的草稿 (MyDraftActivity): an album draft of its 相册 tab opens in the album studio with its photo and title. */
    @Test
    public void anAlbumDraftOfMyDraftsOpensInTheStudioWithItsContent() throws Exception {
        signIn("13800000001");
        // The last permission is passed as a plain string, not a Manifest constant.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_MEDIA_AUDIO,
                "android.permission.READ_MEDIA_VISUAL_USER_SELECTED");
        MediaInfo photo = new MediaInfo();
        photo.type = "type_photo";
        photo.imageCropPath = file("md7.jpg", 50_000).getAbsolutePath();
        photo.imageTempPath = photo.imageCropPath;
        DraftBean bean = new DraftBean();
        bean.selectMediaList = new ArrayList<>();
        bean.selectMediaList.add(photo);
        bean.studioTitle = "湖边草稿";
        bean.slideCode = "md7";
        // The config sits beside the photo. The .ser path set below names a file that this test
        // never writes.
        String config = new File(photo.imageCropPath).getParent() + "/md7.json";
        assertTrue(SlideCacheHandler.saveDraft(bean, config));
        Draft draft = new Draft();
        draft.setSlideCode("md7");
        draft.setSlideType(7);
        draft.setName("湖边草稿");
        draft.setConfigPath(config);
        draft.setSerPath(new File(photo.imageCropPath).getParent() + "/md7.ser");
        draft.setLogoPath(photo.imageCropPath);
        DraftDao.getInstance().createOrUpdate(draft);

        cn.galvivo.ui.activity.MyDraftActivity drafts = Robolectric.buildActivity(cn.galvivo.ui.activity.MyDraftActivity.class).setup().get();
        drafts.findViewById(R.id.grid_tab_album).performClick();
        // Calls the item-click handler directly for position 0, with null views and id 0, in place
        // of a tap on the first cell.
        drafts.onItemClick(null, null, 0, 0);  // the draft's cell tapped
        Intent[] opened = new Intent[1];
        // Polls the same way await does, but keeps the Intent it finds. It stops after 400 rounds.
        for (int i = 0; i < 400 && opened[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            opened[0] = shadowOf(drafts).getNextStartedActivity();
        }
        // The message carries the latest toast text and dialog, so a failure shows what the screen
        // did instead of opening.
        assertNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " / " + ShadowDialog.getLatestDialog(), opened[0]);
        assertEquals(cn.galvivo.modules.album_new.ui.activity.StudioPreviewActivity.class.getName(), opened[0].getComponent().getClassName());
        // The shared MediaSingleInstance must hold the title and the single photo read from the
        // saved draft config.
        assertEquals("湖边草稿", cn.galvivo.modules.album_new.model.bean.MediaSingleInstance.INSTANCE.studioTitle);
        assertEquals(1, cn.galvivo.modules.album_new.model.bean.MediaSingleInstance.INSTANCE.selectMediaList.size());
    }
}
