/*
 * Drives one repaired photo from repair to its detail page under Robolectric, against the shared
 * BackendStandIn server. start() points every server address at that backend, rebuilds the
 * Retrofit client and logs in a fixed phone number by code; stop() clears the login. The test runs
 * OldPhotoRepairActivity2 on a generated PNG until it finishes and takes the task id from the
 * compare intent it started. It then opens FixedPhotoActivity, checks that the adapter holds
 * exactly that task, and taps the shown photo to reach OldPhotoDetailActivity. With the main
 * looper paused, only await() lets queued callbacks run.
 */
package cn.galvivo.modules.oldphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import cn.galvivo.R;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.oldphoto.activity.FixedPhotoActivity;
import cn.galvivo.modules.oldphoto.activity.OldPhotoCompareActivity;
import cn.galvivo.modules.oldphoto.activity.OldPhotoDetailActivity;
import cn.galvivo.modules.oldphoto.activity.OldPhotoRepairActivity2;
import cn.galvivo.modules.oldphoto.model.bean.PhotoTaskCreateReqBean;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The old-photo repair screen uploads the photo, has the stand-in repair it and opens the compare screen
 * on the task; the photo is then in the user's repaired photos (the works page's 老照片修复 list),
 * and tapping it opens its page with the before and after pictures and the make-a-video entry.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FixedPhotoListTest {

    @Before
    public void start() throws Exception {
        BackendStandIn server = BackendStandIn.shared();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        // initClient runs after updateServers, so the client is built once every address points at
        // the backend.
        RetrofitProvider.instance.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);  // the app is running
        String phone = "13900001542";
        // Logs in the way a user does: request a code, read back the code the backend recorded for
        // this phone with lastCodeSentTo, verify it for a token, and hand that token to
        // loginByPhoneCode.
        ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    @After
    public void stop() {
        // Clearing the login keeps this test's session from carrying into the next one.
        ApiHandler.clearLogin();
    }

    /**
     * Polls up to 1000 times, about 20 s in all. Each round sleeps 20 ms of real time so
     * background requests can progress, then moves the paused main looper 20 ms forward so posted
     * and delayed work runs. The final assertTrue checks once more and fails the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search for the first view with this id that is shown; isShown also checks every
     * ancestor. A hidden match is skipped, but its children are still searched. Returns null when
     * nothing matches.
     */
    private static View find(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aRepairedPhotoIsListedAndOpensItsPage() throws Exception {
        File photo = File.createTempFile("old", ".png");
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        // Gradient, so the PNG is not one flat colour: red rises 5 per column (0 to 195 at x=39),
        // green 7 per row (0 to 203 at y=29), blue stays 90. Every channel stays below 256, so
        // none spills into the next; at x=2, y=3 the pixel is 10<<16 | 21<<8 | 90.
        for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) image.setRGB(x, y, (x * 5) << 16 | (y * 7) << 8 | 90);
        ImageIO.write(image, "png", photo);
        Intent repairIntent = new Intent(RuntimeEnvironment.getApplication(), OldPhotoRepairActivity2.class)
                .putExtra("req_bean", new PhotoTaskCreateReqBean(photo.getPath(), "", "old_photo", "", 1));
        // setup() runs create, start and resume, so the repair begins with the photo path carried
        // in the req_bean extra.
        OldPhotoRepairActivity2 repair = Robolectric.buildActivity(OldPhotoRepairActivity2.class, repairIntent).setup().get();
        await(repair::isFinishing);
        // The compare screen must already be started by the time the repair screen is finishing;
        // this intent is read only after that wait.
        Intent compare = shadowOf(repair).getNextStartedActivity();
        assertEquals(OldPhotoCompareActivity.class.getName(), compare.getComponent().getClassName());
        // This task id is the one the list must show.
        String taskId = compare.getStringExtra("task_id");

        FixedPhotoActivity list = Robolectric.buildActivity(FixedPhotoActivity.class).setup().get();
        View root = list.getWindow().getDecorView();
        // Two waits: first the adapter's data arrives, then the item is bound and shown in the
        // view tree, which find needs before it can click it.
        await(() -> list.adapter.getData().size() > 0);
        await(() -> find(root, R.id.img_item_photo) != null);
        // Exactly one entry, whose first photo carries the task id from the repair above.
        assertEquals(1, list.adapter.getData().size());
        assertEquals(taskId, list.adapter.getData().get(0).photos.get(0).task_id);

        // The click must start the detail screen. Its intent is then built into a real activity so
        // the detail request runs.
        find(root, R.id.img_item_photo).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(OldPhotoDetailActivity.class.getName(), next.getComponent().getClassName());
        OldPhotoDetailActivity page = Robolectric.buildActivity(OldPhotoDetailActivity.class, next).setup().get();
        // The make-a-video layout and the button text are checked only once photoDetail has
        // arrived.
        await(() -> page.photoDetail != null);
        assertNotNull(page.photoDetail.output_photo_url);
        assertEquals(View.VISIBLE, page.findViewById(R.id.videoLayout).getVisibility());
        assertEquals("制作视频", ((TextView) page.findViewById(R.id.fix_photo_btn)).getText().toString());
    }
}
