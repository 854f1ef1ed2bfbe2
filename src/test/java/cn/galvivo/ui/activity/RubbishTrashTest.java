package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import java.util.Date;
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
import cn.galvivo.modules.main.ui.activity.WorksNewActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The works page's trash button opens the trash, whose rows are the
 * RubbishItemAdapter's over the RubbishPresenter: a work deleted a day ago shows with
 * 6 days left, one deleted eight days ago is purged, and 移出 -> 确定 takes the first back into the
 * works (its delete flag cleared in the ORMLite table).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RubbishTrashTest {
    private BackendStandIn backend;

    @After
    public void stop() {
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    /**
     * Each of up to 400 rounds sleeps 25 ms and advances the paused looper's clock by 100 ms, so
     * delayed posted tasks also come due; the final assert fails the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search for a TextView whose text contains the string; because of isShown, hidden
     * views and views inside hidden parents do not count.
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
     * Writes two small files, code.mp4 and code.json, under the trash folder of
     * AppConfig.externalDir, and stores a Video row pointing at them with its delete flag set and
     * its delete time agoMs before now.
     */
    private static Video deletedWork(String code, String name, long agoMs) throws Exception {
        File mp4 = new File(AppConfig.externalDir + "trash/" + code + ".mp4");
        mp4.getParentFile().mkdirs();
        for (String ext : new String[]{".mp4", ".json"}) {
            try (FileOutputStream out = new FileOutputStream(mp4.getPath().replace(".mp4", ext))) {
                out.write(new byte[]{1, 2, 3});
            }
        }
        Video v = new Video();
        v.setSlideCode(code);
        v.setSlideType(1);
        v.setName(name);
        v.setRace("video");
        v.setMp4Path(mp4.getAbsolutePath());
        v.setConfigPath(mp4.getAbsolutePath().replace(".mp4", ".json"));
        v.setDeleteFlag(true);
        v.setDeleteAt(new Date(System.currentTimeMillis() - agoMs));
        // createOrUpdateVideo has to report success before the test goes on.
        assertTrue(VideoDao.getInstance().createOrUpdateVideo(v));
        return v;
    }

    @Test
    public void theTrashListsADeletedWorkAndTakesItBack() throws Exception {
        cn.galvivo.login.FreshDatabase.reset();
        backend = BackendStandIn.start(0, "stubs/server/seed.json");
        String base = backend.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        cn.galvivo.consts.Settings.getInstance().applyDomains(base, "", "", "");
        RetrofitProvider.instance.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);
        String phone = "13800000001";
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));

        // The first work, deleted 26 hours ago, should show 剩余6天; the second, deleted 8 days ago,
        // should be gone from both the list and the table by the time the trash opens.
        deletedWork("trash1", "湖边晨练", 26L * 3600 * 1000);
        deletedWork("trash2", "去年的旧片", 8L * 24 * 3600 * 1000);

        // A bare Activity gives the jump a context whose shadow records the started works intent.
        android.app.Activity start = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        UnifyJumpHandler.INS.jump(start, new JSONObject().put("page", "my_works"), false);
        WorksNewActivity works = Robolectric.buildActivity(WorksNewActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        works.findViewById(R.id.topBarRightBtn).performClick();
        Intent opened = shadowOf(works).getNextStartedActivity();
        assertEquals(NewRubbishActivity.class.getName(), opened.getComponent().getClassName());

        NewRubbishActivity trash = Robolectric.buildActivity(NewRubbishActivity.class, opened).setup().get();
        // Idling runs whatever the trash screen queued during setup before the view tree is read.
        shadowOf(Looper.getMainLooper()).idle();
        View page = trash.findViewById(android.R.id.content);
        assertTrue(shows(page, "湖边晨练"));
        assertTrue(shows(page, "剩余6天"));
        assertFalse(shows(page, "去年的旧片"));
        assertNull(VideoDao.getInstance().findByCode(1, "trash2"));  // purged after seven days

        RecyclerView list = trash.findViewById(R.id.rv_rubbish);
        // With the old work purged, the first child of the recycler view is the row for 湖边晨练.
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();  // 移出
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        await(() -> !shows(page, "湖边晨练"));
        // Restoring clears the delete flag in place, and the row is still found by type 1 and its
        // code.
        assertFalse(VideoDao.getInstance().findByCode(1, "trash1").getDeleteFlag());
        // With no rows left, the trash shows its works_rubbish_empty text.
        assertTrue(shows(page, trash.getString(R.string.works_rubbish_empty)));
    }
}
