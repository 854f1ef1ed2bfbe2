package cn.galvivo.module_reportbug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.module_publish.activity.AlbumSelectActivity;
import cn.galvivo.module_reportbug.activity.JiraReportActivity;
import cn.galvivo.ui.activity.SettingActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;
import server.CloudEndpoints;
import server.UploadEndpoints;

/**
 * The settings' 提交Bug opens the bug report with a screenshot of the page; the report, with the
 * project, priority and assignee picked from the server's lists, reaches the server with the
 * screenshot uploaded to its storage.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class JiraReportTest {

    @Before
    public void pointAtServer() throws Exception {
        ActManager.setFromStart(true);  // the app is running
        String base = BackendStandIn.shared().baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
    }

    /**
     * Controller of the report screen a test opens, kept so tearDown can drive it through pause,
     * stop and destroy. It is still null when a test fails before building the screen, which is
     * why tearDown checks it.
     */
    private ActivityController<JiraReportActivity> reportScreen;

    @After
    public void tearDown() {
        // the report listens on the event bus: closed, so a later test's picks do not reach it
        if (reportScreen != null) reportScreen.pause().stop().destroy();
    }

    /**
     * Polls a condition up to 400 times. Each try sleeps 50 ms and then runs every task due on the
     * paused main looper, so the wait lasts about 20 s at most. Under the paused looper mode,
     * tasks posted to the main thread run only inside idle(). The final assertTrue fails the test
     * if the condition never became true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly. A node
     * is checked before its children, and children are checked in index order. It returns null
     * when nothing matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // The instanceof test sits in the loop condition, so a view that is not a group runs zero
        // iterations and falls through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens one field's dropdown, taps the item with the given name, and checks the field now
     * shows that name. The latest popup is read right after the click; the idle that follows lets
     * its content lay out so find can reach the rows. If no row has that name, find returns null
     * and the click throws.
     */
    private static void pick(JiraReportActivity report, int field, String name) throws InterruptedException {
        ShadowToast.reset();
        report.findViewById(field).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf(Looper.getMainLooper()).idle();
        View item = find(popup.getContentView(), name);
        item.performClick();
        assertEquals(name, ((TextView) report.findViewById(field)).getText().toString());
    }

    @Test
    public void aBugReportWithTheScreenshotReachesTheServer() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.report_bug).performClick();
        // getNextStartedActivity removes the intent it returns, so each started screen can be read
        // here only once.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JiraReportActivity.class.getName(), opened.getComponent().getClassName());
        // The screenshot the settings screen wrote is read now so its bytes can be compared with
        // what the server stored.
        byte[] screenshot = Files.readAllBytes(Paths.get(opened.getStringExtra("image_path")));

        // The report screen is built from the very intent the settings screen started, so it gets
        // the same image_path extra.
        reportScreen = Robolectric.buildActivity(JiraReportActivity.class, opened).setup();
        JiraReportActivity report = reportScreen.get();
        // Readiness check for the server's lists. Each try taps the project field and counts as
        // ready only if a popup is showing, and a try with no popup counts as not ready. A shown
        // popup is dismissed so pick opens a fresh one.
        await(() -> {
            ShadowToast.reset();
            report.findViewById(R.id.tv_project).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            boolean shown = popup != null && popup.isShowing();
            if (shown) {
                popup.dismiss();
            }
            return shown;
        });
        // The three picks are expected back as ids in the kept report: this project as project_id
        // 10001, priority 高 as level_id "2", and the assignee as assignee_id "1002".
        pick(report, R.id.tv_project, "客户端 Android");
        pick(report, R.id.tv_priority, "高");
        pick(report, R.id.tv_user, "Mei");
        ((EditText) report.findViewById(R.id.ed_title)).setText("设置页闪退");
        report.findViewById(R.id.bt_report).performClick();

        await(() -> CloudEndpoints.bugReports().stream().anyMatch(r -> "设置页闪退".equals(r.get("summary").getAsString())));
        JsonObject kept = CloudEndpoints.bugReports().stream()
                .filter(r -> "设置页闪退".equals(r.get("summary").getAsString())).findFirst().get();
        assertEquals(10001, kept.get("project_id").getAsInt());
        assertEquals("2", kept.get("level_id").getAsString());
        assertEquals("1002", kept.get("assignee_id").getAsString());
        // Exactly one file is attached: the screenshot. Its stored object under the reported path
        // must equal the file read earlier, byte for byte.
        assertEquals(1, kept.getAsJsonArray("files").size());
        JsonObject file = kept.getAsJsonArray("files").get(0).getAsJsonObject();
        assertArrayEquals(screenshot, UploadEndpoints.object(file.get("path").getAsString()));
        // The screen finishes after a successful submit. The custom toast's tv_toast must then
        // read 提交成功 followed by the kept report's jira_id value.
        await(report::isFinishing);
        assertEquals("提交成功 " + kept.get("jira_id").getAsString(),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
    }

    @Test
    public void eachAttachedPhotoIsUploadedUnderItsOwnKey() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.report_bug).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        byte[] screenshot = Files.readAllBytes(Paths.get(opened.getStringExtra("image_path")));
        // A second file of seven bytes is written to the app's external files dir. Only its bytes
        // are compared at the end.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_0002.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});

        reportScreen = Robolectric.buildActivity(JiraReportActivity.class, opened).setup();
        JiraReportActivity report = reportScreen.get();
        // the add tile, after the screenshot, opens the album picker; the user picks a second photo
        RecyclerView medias = report.findViewById(R.id.rv_medias);
        // The list has no child views until a layout pass, so it is measured unspecified and laid
        // out at 1080 x 400 by hand. Child 1 is the add tile that follows the screenshot tile.
        medias.measure(0, 0);
        medias.layout(0, 0, 1080, 400);
        medias.getChildAt(1).performClick();
        // The album picker is started from the report screen, so it is read from that activity's
        // shadow rather than the application's.
        Intent album = shadowOf(report).getNextStartedActivity();
        assertEquals(AlbumSelectActivity.class.getName(), album.getComponent().getClassName());
        AlbumSelectActivity picker = Robolectric.buildActivity(AlbumSelectActivity.class, album).setup().get();
        // The picker's own started activity is answered with RESULT_OK and a file URI for the
        // photo. The report is expected to end up holding both the screenshot and this photo.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // Runs the result delivery on the paused main looper before the readiness wait starts.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> {
            ShadowToast.reset();
            report.findViewById(R.id.tv_project).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            boolean shown = popup != null && popup.isShowing();
            if (shown) {
                popup.dismiss();
            }
            return shown;
        });
        pick(report, R.id.tv_project, "客户端 Android");
        pick(report, R.id.tv_priority, "高");
        pick(report, R.id.tv_user, "Mei");
        ((EditText) report.findViewById(R.id.ed_title)).setText("两张截图");
        report.findViewById(R.id.bt_report).performClick();

        await(() -> CloudEndpoints.bugReports().stream().anyMatch(r -> "两张截图".equals(r.get("summary").getAsString())));
        JsonArray files = CloudEndpoints.bugReports().stream()
                .filter(r -> "两张截图".equals(r.get("summary").getAsString())).findFirst().get().getAsJsonArray("files");
        // There are two files under different paths, in order: the screenshot first, then the
        // picked photo. Each stored object must equal its source bytes.
        assertEquals(2, files.size());
        String first = files.get(0).getAsJsonObject().get("path").getAsString();
        String second = files.get(1).getAsJsonObject().get("path").getAsString();
        assertNotEquals(first, second);
        assertArrayEquals(screenshot, UploadEndpoints.object(first));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), UploadEndpoints.object(second));
    }
}
