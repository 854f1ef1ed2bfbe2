/*
 * Opens the works page through the my_works route for a seeded user against a local test backend.
 * The test checks the page's draft count, its posted-works count, the cloud capacity, and the
 * pages it launches. A second test places a storage order with Alipay chosen and waits for the
 * failure dialog. Each test resets the database and signs in before it builds any activity, and
 * stop in @After uses the backend that signIn started.
 */
package cn.galvivo.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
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
import cn.galvivo.R;
import cn.galvivo.modules.cloud_storage.activity.StorageBuyActivity;
import cn.galvivo.modules.cloud_storage.activity.StorageManageActivity;
import cn.galvivo.modules.cloud_storage.activity.StorageOrderActivity;
import cn.galvivo.modules.main.ui.activity.WorksNewActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.modules.main.ui.activity.LocalAndDraftActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The works page from its route (my_works): the local drafts count, the works the user posted
 * (from the stand-in), the cloud panel with the user's space; the draft box and the storage
 * management open from it; a storage order through Alipay is left unpaid and the order page shows the
 * app's failure prompt.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WorksPageTest {
    private BackendStandIn backend;
    private String base;

    private void signIn(String phone) throws Exception {
        cn.galvivo.login.FreshDatabase.reset();
        backend = BackendStandIn.start(0, "stubs/server/seed.json");
        base = backend.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        // The Settings domains are also pointed at the backend, with the other three given as
        // empty strings.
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
        // Posted work runs before the backend goes away.
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    /**
     * Up to 800 rounds, each sleeping 25 ms and advancing the paused looper by 100 ms.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Substring match on shown TextViews, depth-first through the view tree.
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
     * Writes size zero bytes under externalDir/works/ and returns the absolute path; the draft row
     * only needs the files to exist.
     */
    private static String file(String name, int size) throws Exception {
        File f = new File(AppConfig.externalDir + "works/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void theWorksPageListsTheDraftsTheWorksAndTheCloudSpace() throws Exception {
        signIn("13800000001");  // Lan: two works posted in the seed
        cn.galvivo.pay.Purchases.buy(base, "storage_20g");  // 20 GB bought
        // One local draft row, so the page's draft count is expected to be 1.
        Draft draft = new Draft();
        draft.setSlideCode("worksdraft");
        draft.setSlideType(8);
        draft.setName("湖边草稿");
        draft.setConfigPath(file("worksdraft.json", 100));
        draft.setLogoPath(file("worksdraft.jpg", 1000));
        DraftDao.getInstance().createOrUpdate(draft);

        // A bare activity serves as the launcher, so the route's started intent can be read from
        // its shadow.
        android.app.Activity start = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        UnifyJumpHandler.INS.jump(start, new JSONObject().put("page", "my_works"), false);
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(WorksNewActivity.class.getName(), opened.getComponent().getClassName());
        // Built with the intent the route produced, so any extras it set reach the page.
        WorksNewActivity works = Robolectric.buildActivity(WorksNewActivity.class, opened).setup().get();
        View page = works.findViewById(android.R.id.content);

        // Checked without waiting: the local draft count is already shown right after setup.
        assertEquals("1", works.tv_video_cnt.getText().toString());
        // The expected posted count comes from the backend's count endpoint, not a fixed number,
        // so the check follows the seed.
        JSONObject counts = ServerHandler.getJson(base + "/v2/user/workdraft/count", "");
        String posted = String.valueOf(counts.getJSONObject("data").getInt("uploadwork_count"));
        await(() -> posted.equals(works.tv_upload_cnt.getText().toString()));
        await(() -> shows(page, "总容量20.0GB"));

        // Each getNextStartedActivity call takes one intent off the queue, so the two clicks are
        // each checked right after they happen.
        works.rl_draft.performClick();
        assertEquals(LocalAndDraftActivity.class.getName(), shadowOf(works).getNextStartedActivity().getComponent().getClassName());
        works.findViewById(R.id.rl_manage).performClick();
        assertEquals(StorageManageActivity.class.getName(), shadowOf(works).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStorageOrderThroughAlipayIsLeftUnpaid() throws Exception {
        signIn("13800000001");
        StorageBuyActivity buying = Robolectric.buildActivity(StorageBuyActivity.class).setup().get();
        RecyclerView goods = buying.mBuyStorageRlv;
        // Rows show "购买" only while nothing is bought, and its appearance means the goods list has
        // loaded.
        await(() -> shows(goods, "购买"));  // none bought yet
        goods.getChildAt(0).findViewById(R.id.tv_good_buy).performClick();
        Intent opened = shadowOf(buying).getNextStartedActivity();
        assertEquals(StorageOrderActivity.class.getName(), opened.getComponent().getClassName());

        StorageOrderActivity order = Robolectric.buildActivity(StorageOrderActivity.class, opened).setup().get();
        // The order page fills the goods name from its own request, so it is awaited; the price is
        // read after that.
        await(() -> "20GB存储空间".equals(order.goodsNameText.getText().toString()));
        assertEquals("￥ 28", order.priceText.getText().toString());
        // Alipay is chosen before pay is pressed, so the order is placed with that method.
        order.findViewById(R.id.zfb_layout).performClick();
        order.findViewById(R.id.pay_btn).performClick();
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), "加载失败");
        });
        // The order request reached the backend even though payment ended in the failure dialog.
        assertTrue(backend.requests().contains("POST /pay/place_order"));
    }
}
