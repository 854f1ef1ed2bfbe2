/*
 * Exercises the old-photo make flow under Robolectric against the shared BackendStandIn server,
 * with a new phone-number user logged in before each test. repaired() is the common path: it
 * writes a gradient JPEG, starts OldPhotoChooseBorderActivity from a plain host activity, waits
 * for the border controls, taps 下一步, and follows OldPhotoRepairActivity into
 * OldPhotoCompareActivity. Tests then drive 保存, the saved-photo page, the cloud video preview and
 * publishing. Others bend the network with OkHttp interceptors to reach the empty-corner and
 * failed-cut paths. Each screen is built from the intent its caller started, which open() checks
 * first.
 */
package cn.galvivo.modules.oldphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import cn.galvivo.R;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.ui.activity.FixedPhotoAlbumActivity;
import cn.galvivo.ui.activity.FixedPhotoVideoPreviewActivity;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.modules.oldphoto.activity.OldPhotoChooseBorderActivity;
import cn.galvivo.modules.oldphoto.activity.OldPhotoCompareActivity;
import cn.galvivo.modules.oldphoto.activity.OldPhotoRepairActivity;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The make screen's old-photo path after the gallery: the border screen uploads the photo, 下一步
 * repairs it, the compare screen shows the photo and the stand-in's result side by side, and
 * 保存 takes the new user's free repair and saves the repaired picture; the next repair's 保存
 * stays behind its payment, its picture is not given, and its dialog's 开通会员 opens the VIP center.
 * The saved photo's 开始制作 makes its video in the cloud; its preview page's 发布 makes it the user's work.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OldPhotoMakerTest {

    @Before
    public void start() throws Exception {
        BackendStandIn server = BackendStandIn.shared();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);  // the app is running
        // The repeated-tap guard keeps the last tap's time of an earlier test, whose clock ran further than this one's.
        java.lang.reflect.Field lastClick = cn.galvivo.util.ClickUtil.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        // A negative time keeps the guard from treating this test's first tap as a repeat.
        lastClick.setLong(null, -500);
        // Microseconds modulo 90000000, plus 10000000, give an eight-digit tail from 10000000 to
        // 99999999, so the number is always 11 digits starting 139. For example, a remainder of
        // 1234567 yields 13911234567. A new user is needed because the first save uses up that
        // user's free repair.
        String phone = "139" + (10000000 + (System.nanoTime() / 1000) % 90000000);  // a new user each time
        ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    @After
    public void stop() {
        ApiHandler.clearLogin();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1500 rounds of 20 ms real sleep plus 20 ms of main-looper time, about 30 s, since
        // a repair, a save or a cloud video can take longer than one screen load.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Fails the test if nothing was started or if the intent names another class. Otherwise it
     * builds the screen through create, start and resume with that intent, so its extras reach it.
     */
    private static <T extends Activity> T open(Intent next, Class<T> type) {
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private OldPhotoCompareActivity repaired() throws Exception {
        File photo = File.createTempFile("old", ".jpg");
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        // Red is 60 + 3x (60 to 237), green 60 + 4y (60 to 216) and blue 110, all below 256. The
        // photo therefore has detail, and a result copied straight back would match it pixel for
        // pixel.
        for (int x = 0; x < 60; x++) for (int y = 0; y < 40; y++) image.setRGB(x, y, (x * 3 + 60) << 16 | (y * 4 + 60) << 8 | 110);
        ImageIO.write(image, "jpg", photo);

        // The plain Activity is only the caller for showActivity; its next started intent is the
        // border screen.
        Activity maker = Robolectric.buildActivity(Activity.class).setup().get();
        OldPhotoChooseBorderActivity.showActivity(maker, photo.getPath(), 1, "add");
        OldPhotoChooseBorderActivity border = open(shadowOf(maker).getNextStartedActivity(), OldPhotoChooseBorderActivity.class);
        // the photo is uploaded and its corners found before 下一步 can go on
        await(() -> border.findViewById(R.id.choose_border_layout).getVisibility() == View.VISIBLE);
        border.findViewById(R.id.next_text).performClick();

        // 下一步 must start the repair screen, which then needs to run its repair before the compare
        // screen appears.
        OldPhotoRepairActivity repair = open(shadowOf(border).getNextStartedActivity(), OldPhotoRepairActivity.class);
        // peekNextStartedActivity leaves the intent in place, so open() can still take it with
        // getNextStartedActivity.
        await(() -> shadowOf(repair).peekNextStartedActivity() != null);
        OldPhotoCompareActivity compare = open(shadowOf(repair).getNextStartedActivity(), OldPhotoCompareActivity.class);
        // Both pictures must be loaded as drawables before their bitmaps are compared.
        await(() -> compare.beforeDrawable != null && compare.afterDrawable != null);

        Bitmap before = compare.beforeDrawable.getBitmap(), after = compare.afterDrawable.getBitmap();
        // Samples a point one fifth into each axis, inside the picture rather than at an edge: for
        // a 60 by 40 bitmap that is (12, 8).
        int x = before.getWidth() / 5, y = before.getHeight() / 5;
        assertNotEquals("the result is the stand-in's work, not the photo sent", before.getPixel(x, y), after.getPixel(x, y));
        return compare;
    }

    @Test
    public void aCornerTheDetectionLeavesEmptyStillShowsTheBorder() throws Exception {
        // Every call goes through, but the /photo/detection answer is rewritten. The first brace
        // pair with no braces inside it becomes null, so the first corner arrives empty. string()
        // consumes the body, so a new ResponseBody with the same content type is built from the
        // edited text.
        RetrofitProvider.instance.setClient(RetrofitProvider.instance.createClient(3000L).newBuilder().addInterceptor(chain -> {
            okhttp3.Response answer = chain.proceed(chain.request());
            if (!chain.request().url().encodedPath().equals("/photo/detection")) return answer;
            okhttp3.MediaType type = answer.body().contentType();
            String body = answer.body().string().replaceFirst("\\{[^{}]*\\}", "null");  // its first corner: null
            return answer.newBuilder().body(okhttp3.ResponseBody.create(type, body)).build();
        }).build());
        File photo = File.createTempFile("old", ".jpg");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Activity maker = Robolectric.buildActivity(Activity.class).setup().get();
        OldPhotoChooseBorderActivity.showActivity(maker, photo.getPath(), 1, "add");
        OldPhotoChooseBorderActivity border = open(shadowOf(maker).getNextStartedActivity(), OldPhotoChooseBorderActivity.class);
        await(() -> border.findViewById(R.id.choose_border_layout).getVisibility() == View.VISIBLE);
        border.findViewById(R.id.next_text).performClick();  // 下一步 with the corners on the screen
        // Even with one corner missing, 下一步 must still reach the repair screen instead of stopping
        // on the border screen.
        assertEquals(OldPhotoRepairActivity.class.getName(), shadowOf(border).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBorderCutThatCannotBeSentEndsOnTheFailurePage() throws Exception {
        RetrofitProvider.instance.setClient(RetrofitProvider.instance.createClient(3000L).newBuilder().addInterceptor(chain -> {
            // Only /photo/radon_transform fails, with an IOException thrown before the request is
            // sent, as a lost connection would; every other call still reaches the backend.
            if (chain.request().url().encodedPath().equals("/photo/radon_transform")) throw new java.io.IOException("no network");
            return chain.proceed(chain.request());
        }).build());
        File photo = File.createTempFile("old", ".jpg");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Activity maker = Robolectric.buildActivity(Activity.class).setup().get();
        OldPhotoChooseBorderActivity.showActivity(maker, photo.getPath(), 1, "add");
        OldPhotoChooseBorderActivity border = open(shadowOf(maker).getNextStartedActivity(), OldPhotoChooseBorderActivity.class);
        await(() -> border.findViewById(R.id.choose_border_layout).getVisibility() == View.VISIBLE);
        border.findViewById(R.id.next_text).performClick();
        OldPhotoRepairActivity repair = open(shadowOf(border).getNextStartedActivity(), OldPhotoRepairActivity.class);
        // Waits for either outcome, so a screen started by mistake ends the wait early; the
        // asserts below then require the failure view and no started screen.
        await(() -> repair.failView.getVisibility() == View.VISIBLE || shadowOf(repair).peekNextStartedActivity() != null);
        assertEquals(View.VISIBLE, repair.failView.getVisibility());  // 重新修复, and no repair of the uncut photo
        assertEquals(null, shadowOf(repair).getNextStartedActivity());
    }

    @Test
    public void theSavedPhotosPageShowsItsControlsAndItsCancelLeavesIt() throws Exception {
        OldPhotoCompareActivity compare = repaired();
        // The top bar's right button is 保存; saved turns true once the picture is stored, and the
        // saved-photo page is then the next started screen.
        compare.findViewById(R.id.topBarRightBtn).performClick();
        await(() -> compare.saved);
        FixedPhotoAlbumActivity page = Robolectric.buildActivity(FixedPhotoAlbumActivity.class,
                shadowOf(compare).getNextStartedActivity()).setup().visible().get();
        // Runs the layout work posted while the page was shown, before any visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.photo_image, R.id.start_create, R.id.hint_text, R.id.record_icon, R.id.start_create_button}) {
            assertTrue(page.findViewById(id).getGlobalVisibleRect(new android.graphics.Rect()));  // on the screen
        }
        assertEquals(View.GONE, page.findViewById(R.id.stop_layout).getVisibility());  // shown only while recording
        page.findViewById(R.id.topBarLeftBtn).performClick();  // 取消, as back
        assertTrue(page.isFinishing());
    }

    @Test
    public void theRecordingPlaysWhenItsPlayButtonIsTapped() throws Exception {
        FixedPhotoAlbumActivity page = Robolectric.buildActivity(FixedPhotoAlbumActivity.class).setup().get();
        File take = File.createTempFile("take", ".aac");
        // recordPath and player are private, so reflection sets the take's path and later reads
        // the player; the empty temp file takes the place of a recording made with the record
        // button.
        java.lang.reflect.Field recordPath = FixedPhotoAlbumActivity.class.getDeclaredField("recordPath");
        recordPath.setAccessible(true);
        recordPath.set(page, take.getPath());  // a recorded take
        page.findViewById(R.id.play_layout).performClick();
        java.lang.reflect.Field player = FixedPhotoAlbumActivity.class.getDeclaredField("player");
        player.setAccessible(true);
        assertTrue(((android.media.MediaPlayer) player.get(page)).isPlaying());
    }

    @Test
    public void theMadeVideoIsPreviewedAndItsPublishMakesAWorkOfTheUser() throws Exception {
        OldPhotoCompareActivity compare = repaired();
        compare.findViewById(R.id.topBarRightBtn).performClick();
        await(() -> compare.saved);
        FixedPhotoAlbumActivity page = Robolectric.buildActivity(FixedPhotoAlbumActivity.class,
                shadowOf(compare).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.start_create_button).performClick();  // 开始制作: the cloud makes the video
        // The video is made on the server, so this wait covers the whole round trip until the
        // preview screen is started.
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent made = shadowOf(page).getNextStartedActivity();
        assertEquals(FixedPhotoVideoPreviewActivity.class.getName(), made.getComponent().getClassName());
        // created: its player is set up with the made video
        FixedPhotoVideoPreviewActivity preview = Robolectric.buildActivity(FixedPhotoVideoPreviewActivity.class, made).create().get();
        assertTrue(preview.sdVideo.getMp4Url().startsWith("http"));
        // The player's data source must point at the same URL that the made video's record holds.
        assertEquals(preview.sdVideo.getMp4Url(), preview.player.jzDataSource.getCurrentUrl());

        preview.onBackPressed();  // the publish dialog
        // The publish button sits in the most recently shown dialog; shareCompleted turns true
        // once the publish has returned.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_publish).performClick();
        await(() -> preview.shareCompleted);
        // Reads the user's video list straight from the backend, not through any screen, to
        // confirm the publish reached the server.
        JSONObject works = ServerHandler.getJsonWithParams(BackendStandIn.shared().baseUrl() + "/v1/user/"
                + ServerHandler.getCurrentUserId() + "/user_page/videos", new java.util.HashMap<>());
        // Entry 0 is taken as the work just published, since this user is new and has published
        // nothing before.
        JSONObject work = works.getJSONObject("data").getJSONArray("videos").getJSONObject(0).getJSONObject("target");
        assertEquals((int) preview.sdVideo.getIdInServer(), work.getInt("id"));
        assertEquals("时光倒流，我和我的老照片", work.getString("name"));
        assertNotNull(ImageIO.read(new URL(work.getString("logo_url"))));  // its cover: the repaired picture
        cn.jzvd.Jzvd.releaseAllVideos();  // the preview's player stops with the test
    }

    /** A player engine that only keeps whether it plays. */
    static class HeldPlayer extends cn.galvivo.evvivo.ui.playerview.JZMediaExo {
        /**
         * playing is the engine's only state: start and pause set it and isPlaying reads it, so no
         * media is loaded.
         */
        boolean playing;
        HeldPlayer(cn.jzvd.Jzvd jzvd) { super(jzvd); }
        @Override public void start() { playing = true; }
        @Override public void pause() { playing = false; }
        @Override public boolean isPlaying() { return playing; }
    }

    @Test
    public void thePreviewPausedByTheUserStaysPausedWhenTheAppReturns() throws Exception {
        cn.galvivo.ormlite.model.Video video = new cn.galvivo.ormlite.model.Video();
        video.setMp4Url(BackendStandIn.shared().baseUrl() + "/made.mp4");
        video.setMp4Width(480);
        video.setMp4Height(480);
        org.robolectric.android.controller.ActivityController<FixedPhotoVideoPreviewActivity> screen = Robolectric.buildActivity(
                FixedPhotoVideoPreviewActivity.class, new Intent(RuntimeEnvironment.getApplication(), FixedPhotoVideoPreviewActivity.class)
                        .putExtra("video", video)).setup();
        // The held engine replaces the player's mediaInterface after setup, so the lifecycle calls
        // below reach it. playing starts false, which matches a preview the user has paused.
        HeldPlayer player = new HeldPlayer(screen.get().player);
        screen.get().player.mediaInterface = player;
        screen.pause().stop().restart().start().resume();  // paused by the user, the app left and back
        assertFalse(player.playing);
        // Second case: playing when the app is left. pause must stop it, and resume must start it
        // again.
        player.start();
        screen.pause();
        assertFalse(player.playing);
        screen.resume();  // playing when left, it plays on
        assertTrue(player.playing);
        // Releases the player so it does not run on into later tests.
        cn.jzvd.Jzvd.releaseAllVideos();
    }

    @Test
    public void theFreeRepairIsSavedAndTheNextWaitsForPayment() throws Exception {
        OldPhotoCompareActivity first = repaired();
        first.findViewById(R.id.topBarRightBtn).performClick();
        await(() -> first.saved);
        // FilePathUtil resolves the stored path first, and the file it names must hold at least
        // one byte.
        assertTrue(new File(FilePathUtil.resolvePath(first.taskDetail.output_photo_path)).length() > 0);
        assertEquals(FixedPhotoAlbumActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // A second repair for the same user, whose free repair is now used up.
        OldPhotoCompareActivity second = repaired();
        second.findViewById(R.id.topBarRightBtn).performClick();
        // Only a showing dialog that contains zn_title ends the wait, so any other dialog shown on
        // the way is not taken for the payment one.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.zn_title) != null);
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("免费修复次数已用完", ((TextView) pay.findViewById(R.id.zn_title)).getText().toString());
        assertFalse(second.saved);
        // Fetching the unpaid result directly must be refused with HTTP 403, so the picture is
        // withheld by the server and not only by the screen.
        HttpURLConnection unpaid = (HttpURLConnection) new URL(second.taskDetail.output_photo_download_url).openConnection();
        assertEquals(403, unpaid.getResponseCode());
        // The dialog's right button is 开通会员 and must start the VIP center.
        pay.findViewById(R.id.zn_right_button).performClick();
        assertEquals(NewVipCenterActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSaveWhosePictureCannotBeFetchedIsNotReportedAsSaved() throws Exception {
        OldPhotoCompareActivity compare = repaired();
        // Only the download URL changes, so the task is otherwise intact but its picture cannot be
        // fetched.
        compare.taskDetail.output_photo_download_url += "-gone";  // the server has no such picture
        compare.findViewById(R.id.topBarRightBtn).performClick();
        // Only a toast whose text starts with 保存 ends the wait, so unrelated toasts do not stop it
        // early; the exact failure text is checked next.
        await(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null
                && ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString().startsWith("保存"));
        assertEquals("保存失败", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
        assertFalse(compare.saved);
    }
}
