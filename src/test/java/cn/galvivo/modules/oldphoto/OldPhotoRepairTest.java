/*
 * Covers OldPhotoRepairActivity2 with a fixed phone-number user logged in against the shared
 * BackendStandIn server. repair() builds the screen from a req_bean holding a photo path.
 * repaired() feeds it a plain 60 by 40 JPEG and waits until it starts its next screen. One test
 * sends bytes that are not a picture and expects the failure view. Two share tests reach
 * CommonShareActivity, one through a url_share route handed to UnifyJumpHandler and one through
 * OldPhotoDetailActivity.shareTask, and sharesOnWeChat then taps the first target.
 */
package cn.galvivo.modules.oldphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;


import cn.galvivo.R;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.oldphoto.activity.OldPhotoDetailActivity;
import cn.galvivo.modules.oldphoto.activity.OldPhotoRepairActivity2;
import cn.galvivo.modules.oldphoto.model.bean.PhotoTaskCreateReqBean;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The old-photo repair screen: a photo the server cannot read ends on the failure page with 重新修复;
 * a repaired photo's share sheet (the repair-count dialog's 分享得次数 route, or its page's 分享) shares it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OldPhotoRepairTest {

    @Before
    public void start() throws Exception {
        BackendStandIn server = BackendStandIn.shared();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);  // the app is running
        String phone = "13900001501";
        ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    @After
    public void stop() {
        ApiHandler.clearLogin();
    }

    /**
     * Polls up to 1000 times, about 20 s, sleeping 20 ms and then running the main-looper tasks
     * already due; the final assertTrue fails the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static OldPhotoRepairActivity2 repair(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OldPhotoRepairActivity2.class)
                .putExtra("req_bean", new PhotoTaskCreateReqBean(photo.getPath(), "", "old_photo", "", 1));
        // setup() runs create, start and resume, so the screen begins its work on the given photo
        // at once.
        return Robolectric.buildActivity(OldPhotoRepairActivity2.class, intent).setup().get();
    }

    private static OldPhotoRepairActivity2 repaired() throws Exception {
        File photo = File.createTempFile("old", ".jpg");
        javax.imageio.ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        OldPhotoRepairActivity2 page = repair(photo);
        await(() -> shadowOf(page).peekNextStartedActivity() != null);  // the compare screen, once repaired
        return page;
    }

    @Test
    public void aPhotoTheServerCannotReadEndsOnTheFailurePage() throws Exception {
        File photo = File.createTempFile("old", ".png");
        // The bytes are plain text under a .png name, so the file reaches the server but cannot be
        // read as a picture.
        Files.write(photo.toPath(), "not a picture".getBytes("UTF-8"));

        OldPhotoRepairActivity2 page = repair(photo);
        await(() -> page.findViewById(R.id.failView).getVisibility() == View.VISIBLE);
        // On failure the screen stays open on its failure view and starts no other screen.
        assertTrue(!page.isFinishing());
        assertTrue(shadowOf(page).getNextStartedActivity() == null);
    }

    @Test
    public void aRepairedPhotoIsSharedFromItsShareSheet() throws Exception {
        OldPhotoRepairActivity2 page = repaired();
        // The route is written with unquoted keys and values, which org.json's parser accepts. The
        // task id is then added as data.id, so the share names this repair.
        JSONObject route = new JSONObject("{page:url_share,data:{kind:old_photo,place:old_photo}}");
        route.getJSONObject("data").put("id", page.taskId);
        UnifyJumpHandler.INS.jump(page, route, false);
        sharesOnWeChat(page);
    }

    @Test
    public void repairedPhotosAreSharedByTheirTaskIds() throws Exception {  // the repaired-photo list's and page's share
        OldPhotoRepairActivity2 repaired = repaired();
        // The detail page finds its repair by the task_id extra, the same id the repair screen
        // got.
        Intent intent = new Intent(repaired, OldPhotoDetailActivity.class).putExtra("task_id", repaired.taskId);
        OldPhotoDetailActivity page = Robolectric.buildActivity(OldPhotoDetailActivity.class, intent).setup().get();
        page.shareTask();
        sharesOnWeChat(page);
    }

    private static void sharesOnWeChat(android.app.Activity from) throws InterruptedException {
        // The sheet is built from the last screen its caller started, so each caller must have
        // just opened the share sheet.
        CommonShareActivity sheet = Robolectric.buildActivity(CommonShareActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The share targets load after the sheet opens; 微信 must be first, since position 0 is the
        // one tapped.
        await(() -> sheet.shareAdapter.getData().size() > 0);
        assertEquals("微信", sheet.shareAdapter.getData().get(0).title);
        // Calls the item listener directly for position 0; a new empty View is passed as the
        // tapped row.
        sheet.shareAdapter.getOnItemClickListener().onItemClick(sheet.shareAdapter, new View(sheet), 0);
        // Any toast ends the wait; its text is checked next.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请先安装微信客户端",  // answered, then handed to WeChat
                ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
    }
}
