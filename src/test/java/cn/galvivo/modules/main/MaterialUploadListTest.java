/*
 * Runs the material upload flow under Robolectric against a BackendStandIn server, signed in
 * through the phone-code endpoints. A ContentProvider registered as the media store serves two
 * generated JPEGs, which are picked in MaterialSelectActivity and uploaded in
 * MaterialUploadActivity. The flow then lands on the uploads tab of a new MyMaterialActivity,
 * whose list and the server's upload list are checked. Further tests check the following. The
 * picker refuses a photo larger than the free space the server reports. An upload sent to a dead
 * address shows its failure and succeeds on retry. The tagging screen sends a tag and description
 * that the server then lists. Every screen is built by hand from the intent the previous one
 * recorded.
 */
package cn.galvivo.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvivo.R;
import cn.galvivo.modules.main.ui.activity.MaterialSelectActivity;
import cn.galvivo.modules.main.ui.activity.MaterialUploadActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.MyMaterialActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * 我的素材's uploads page: Lan picks two photos of the device in the material picker, uploads them
 * as materials, lands back on the uploads page, which lists them under the day, and deletes one.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MaterialUploadListTest {
    /**
     * Static so that the provider, which Robolectric creates, can read the files; setUp fills the
     * array before registering the provider.
     */
    private static final File[] photos = new File[2];
    private BackendStandIn backend;
    /**
     * The server's base URL, kept for the direct HTTP calls in the tests.
     */
    private String base;

    /** The device's media store: two photos of 600 x 400. */
    public static class TwoPhotoMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Builds a cursor with the image columns the picker reads. Rows are added only for URIs
         * containing images and only for the first page (no args, or offset 0), so a second page
         * query and any video query get an empty cursor.
         */
        @Override public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATE_MODIFIED});
            boolean images = uri.toString().contains("images");
            if (images && (args == null || args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) == 0)) {
                for (int i = 0; i < photos.length; i++) {
                    // The ids are 1 and 2, and the date modified is now in seconds minus i, so the
                    // first photo is newer by one second.
                    c.addRow(new Object[]{i + 1L, photos[i].getAbsolutePath(), photos[i].getName(), "Camera", photos[i].length(),
                            600, 400, System.currentTimeMillis() / 1000 - i});
                }
            }
            return c;
        }
        /**
         * The older query form is routed to the Bundle form with no args, so it always yields the
         * first page.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return query(uri, p, (Bundle) null, null); }
        @Override public String getType(Uri uri) { return null; }
        /**
         * The writes do nothing; the flow only reads the store.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // A fixed seed keeps the pixel data, and so the file contents, the same on every run.
        Random random = new Random(7);
        for (int i = 0; i < photos.length; i++) {
            // The files IMG_0001.jpg and IMG_0002.jpg go in the app's external files directory,
            // created if missing.
            photos[i] = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_000" + (i + 1) + ".jpg");
            photos[i].getParentFile().mkdirs();
            BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 600; x++) {
                // Every pixel gets a random color from the seeded generator.
                for (int y = 0; y < 400; y++) image.setRGB(x, y, random.nextInt());
            }
            ImageIO.write(image, "jpg", photos[i]);
        }
        // Registered under the MediaStore authority, so the picker's media queries reach
        // TwoPhotoMediaStore.
        Robolectric.setupContentProvider(TwoPhotoMediaStore.class, MediaStore.AUTHORITY);
        // Both the older storage permissions and the newer media ones are granted, whichever the
        // running SDK level checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);

        backend = BackendStandIn.start(0, "stubs/server/seed.json");
        base = backend.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);  // the app is running
        String phone = "13800000001";
        // Sign-in order: request a code, verify the code the server recorded for a token, then log
        // in with it. The assert fails the test if login returns null.
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    @After
    public void stop() {
        // Queued main-thread work runs while the server still answers, before it is stopped.
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    /**
     * Each round sleeps 25 ms of real time and moves the paused looper's clock by 100 ms, so
     * delayed posts also fire. At most 300 rounds gives about 7.5 s of real time and 30 s of
     * looper time.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Matches text that contains the words rather than equals them. A view that is not VISIBLE
     * hides its whole subtree, so hidden text never counts.
     */
    private static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * The uploads page is the pager child holding tv_delete_product; the method returns null until
     * that page exists.
     */
    private static View uploadsPage(MyMaterialActivity mine) {
        ViewPager pager = mine.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.tv_delete_product) != null) return pager.getChildAt(i);
        }
        return null;
    }

    @Test
    public void twoPhotosUploadedAsMaterialsAreListedOnTheUploadsPage() throws Exception {
        // visible() attaches the window, so views are laid out and take clicks.
        MyMaterialActivity mine = Robolectric.buildActivity(MyMaterialActivity.class).setup().visible().get();
        ((ViewPager) mine.findViewById(R.id.view_pager)).setCurrentItem(1);  // 上传
        // Waiting for the empty-state words shows the uploads page has loaded with nothing in it
        // yet.
        await(() -> uploadsPage(mine) != null && shows(uploadsPage(mine), "暂无上传素材"));

        uploadsPage(mine).findViewById(R.id.tv_login).performClick();  // 上传素材
        shadowOf(Looper.getMainLooper()).idle();
        // The upload tap opens a choice dialog, which is taken as the latest dialog shown.
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.tv_enter_upload_image).performClick();  // 上传图片
        Intent picking = shadowOf(mine).getNextStartedActivity();
        assertEquals(MaterialSelectActivity.class.getName(), picking.getComponent().getClassName());

        MaterialSelectActivity select = Robolectric.buildActivity(MaterialSelectActivity.class, picking).setup().visible().get();
        RecyclerView grid = select.findViewById(R.id.rv_content);
        await(() -> grid.getChildCount() == 3);  // the day's title and the two photos
        // Children 1 and 2 are the two photos, after the day title at 0.
        grid.getChildAt(1).findViewById(R.id.iv_thumb).performClick();
        grid.getChildAt(2).findViewById(R.id.iv_thumb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        select.findViewById(R.id.tv_next).performClick();  // 下一步
        Intent uploading = shadowOf(select).getNextStartedActivity();
        assertEquals(MaterialUploadActivity.class.getName(), uploading.getComponent().getClassName());

        MaterialUploadActivity upload = Robolectric.buildActivity(MaterialUploadActivity.class, uploading).setup().visible().get();
        TextView button = upload.findViewById(R.id.tv_upload);
        // The button reads 上传素材 once the upload screen is ready.
        await(() -> button.getText().toString().equals("上传素材"));
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();  // the copyright terms: 同意
        await(() -> button.getText().toString().equals("完成"));  // both photos are in the storage
        button.performClick();  // 完成: publish
        // A one-element array lets the lambda keep the intent it finds. Each
        // getNextStartedActivity call takes one recorded intent, so other started screens are
        // skipped until MyMaterialActivity appears.
        Intent[] landed = new Intent[1];
        await(() -> {
            Intent next = shadowOf(upload).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(MyMaterialActivity.class.getName())) landed[0] = next;
            return landed[0] != null;
        });
        // The tab extra must be 1, the uploads tab; 0 is the fallback if the extra is absent.
        assertEquals(1, landed[0].getIntExtra("tab", 0));
        assertTrue(mine.isFinishing());  // the page it was picked from, with its list from before the upload, closes

        MyMaterialActivity back = Robolectric.buildActivity(MyMaterialActivity.class, landed[0]).setup().visible().get();
        // The three rows are the day title and the two materials.
        await(() -> uploadsPage(back) != null && ((RecyclerView) uploadsPage(back).findViewById(R.id.rv)).getChildCount() == 3);
        // LocalDate.toString gives the ISO form year-month-day in the JVM's default zone, which
        // the day title is expected to contain.
        String today = java.time.LocalDate.now().toString();
        assertTrue(shows(uploadsPage(back), today));
        // The server's own list must hold both materials in the first day group.
        JSONObject listed = ServerHandler.getJson(base + "/workroom/material/upload_list", "kind=all&start=0&length=20");
        assertEquals(2, listed.getJSONObject("data").getJSONArray("material_list").getJSONObject(0).getJSONArray("list").length());
    }

    /** The picker checks the picked photos against the free material space the stand-in answers. */
    @Test
    public void photosBeyondTheFreeMaterialSpaceAreRefused() throws Exception {
        // Lan's earlier materials fill all but 100 bytes of her 1 GB material space.
        ServerHandler.postJsonObject(base + "/v1/cloud/material/upload/success",
                new JSONObject().put("file_path", "material/photos/old.jpg").put("file_size", (1L << 30) - 100));
        // 1 << 30 is 1,073,741,824 bytes, and the material recorded above takes 1,073,741,724 of
        // them, so 100 bytes stay free, fewer than a photo file needs.
        Intent picking = new Intent(RuntimeEnvironment.getApplication(), MaterialSelectActivity.class).putExtra("material_type", 1);
        MaterialSelectActivity select = Robolectric.buildActivity(MaterialSelectActivity.class, picking).setup().visible().get();
        RecyclerView grid = select.findViewById(R.id.rv_content);
        // freeMaterialSpace is read by reflection, and the wait holds until it equals 100. This
        // way the server's answer has arrived before a photo is picked.
        java.lang.reflect.Field free = MaterialSelectActivity.class.getDeclaredField("freeMaterialSpace");
        free.setAccessible(true);
        await(() -> {
            try {
                return grid.getChildCount() == 3 && free.getLong(select) == 100;
            } catch (IllegalAccessException e) {
                // A BooleanSupplier cannot throw the checked exception, so it is wrapped in an
                // AssertionError.
                throw new AssertionError(e);
            }
        });
        grid.getChildAt(1).findViewById(R.id.iv_thumb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        select.findViewById(R.id.tv_next).performClick();  // 下一步
        shadowOf(Looper.getMainLooper()).idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);  // the app's toasts show their words in their own view
        assertEquals("用户空间不足", toast.getText().toString());
        // Nothing is started: the picker stays open.
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    /** An upload that cannot reach the server shows 上传失败 and 重试, and the retry uploads it. */
    @Test
    public void aFailedUploadShowsItsFailureAndTheRetryUploadsIt() throws Exception {
        Intent picking = new Intent(RuntimeEnvironment.getApplication(), MaterialSelectActivity.class).putExtra("material_type", 1);
        MaterialSelectActivity select = Robolectric.buildActivity(MaterialSelectActivity.class, picking).setup().visible().get();
        RecyclerView grid = select.findViewById(R.id.rv_content);
        await(() -> grid.getChildCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the free space arrives
        grid.getChildAt(1).findViewById(R.id.iv_thumb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        select.findViewById(R.id.tv_next).performClick();  // 下一步
        MaterialUploadActivity upload = Robolectric.buildActivity(MaterialUploadActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().visible().get();
        TextView button = upload.findViewById(R.id.tv_upload);
        await(() -> button.getText().toString().equals("上传素材"));

        // serverAt repoints both the addresses and the ApiClient, so the upload's requests go to
        // the dead address.
        serverAt("http://127.0.0.1:1");  // the network is gone
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();  // the copyright terms: 同意
        // The failure must show both on the button, as 重试, and in the upload list, as 上传失败.
        await(() -> button.getText().toString().equals("重试") && shows(upload.findViewById(R.id.rv_upload), "上传失败"));

        serverAt(base);  // back
        button.performClick();  // 重试
        // The retried upload reaches the server, and the button moves on to 完成.
        await(() -> button.getText().toString().equals("完成"));
        assertTrue(shows(upload.findViewById(R.id.rv_upload), "上传成功"));
    }

    /**
     * Updates the addresses first, then sets ApiClient's client to one newly made by
     * createClient(3000L), so later requests use the new addresses.
     */
    private static void serverAt(String url) {
        ServerConfig.INSTANCE.updateServers(url, url, url, url);
        network.ApiClient.INSTANCE.setClient(network.ApiClient.INSTANCE.createClient(3000L));
    }

    /** The owner tags an uploaded material on the tagging screen; the stand-in keeps its tag and words. */
    @Test
    public void anUploadedMaterialIsTaggedOnTheTaggingScreen() throws Exception {
        // Bytes are stored at the path the publish call below names.
        server.UploadEndpoints.keep("material/photos/t1.jpg", new byte[]{1, 2, 3});
        ServerHandler.postJsonObject(base + "/workroom/material/publish", new JSONObject().put("title", "早操")
                .put("materials", new org.json.JSONArray().put(new JSONObject().put("kind", 0).put("path", "material/photos/t1.jpg").put("etag", "t1"))));
        JSONObject listed = ServerHandler.getJson(base + "/workroom/material/upload_list", "kind=all&start=0&length=20");
        // The first item of the first day group is turned into the MaterialItem extra through
        // Gson.
        String item = listed.getJSONObject("data").getJSONArray("material_list").getJSONObject(0).getJSONArray("list").getJSONObject(0).toString();
        Intent tagging = new Intent(RuntimeEnvironment.getApplication(), cn.galvivo.modules.main.material_upload.MaterialTaggingActivity.class)
                .putExtra("material_item", new com.google.gson.Gson().fromJson(item, cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo.MaterialItem.class))
                .putExtra("material_source", "");
        android.app.Activity screen = Robolectric.buildActivity(cn.galvivo.modules.main.material_upload.MaterialTaggingActivity.class, tagging).setup().visible().get();
        RecyclerView tags = screen.findViewById(R.id.rv_content);
        tags.getChildAt(0).findViewById(R.id.containerTagging).performClick();  // 添加标签
        // The tag search is started for a result; receiveResult hands back select_text as if 广场舞
        // had been picked there.
        Intent search = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(search, android.app.Activity.RESULT_OK, new Intent().putExtra("select_text", "广场舞"));
        ((TextView) screen.findViewById(R.id.et_des)).setText("晨练");
        screen.findViewById(R.id.tv_submit).performClick();  // 完成
        // Waits until the screen finishes after the 完成 tap.
        await(screen::isFinishing);
        // Reading the list again shows what the server kept: the description as the item's name,
        // and the tag as the first cat_list entry.
        JSONObject kept = ServerHandler.getJson(base + "/workroom/material/upload_list", "kind=all&start=0&length=20")
                .getJSONObject("data").getJSONArray("material_list").getJSONObject(0).getJSONArray("list").getJSONObject(0);
        assertEquals("晨练", kept.getString("name"));
        assertEquals("广场舞", kept.getJSONArray("cat_list").getJSONObject(0).getString("name"));
    }
}
