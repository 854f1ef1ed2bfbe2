/*
 * Checks the settings screen's update check against the shared backend. OpsEndpoints decides what
 * release the server reports, and withdraw resets it after each test. Before the settings activity
 * is built, the download service is registered, so that binding to it from the update dialog
 * returns a real binder under Robolectric. The looper runs in PAUSED mode, so await must idle the
 * main looper for network results to reach the UI.
 */
package cn.galvivo.modules.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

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

import app.update.UpdateDialog;
import cn.galvivo.R;
import cn.galvivo.ui.activity.SettingActivity;
import cn.galvivo.util.HashUtil;
import server.BackendStandIn;
import server.OpsEndpoints;

/**
 * The settings' update check asks the server: its own version means up to date; a newer release
 * shows the update dialog, whose button downloads the apk the server serves and hands it to the
 * installer.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UpdateCheckTest {

    /**
     * A fresh settings activity is built before each test, after the service binding is
     * registered.
     */
    private SettingActivity settings;

    @Before
    public void open() throws Exception {
        // The shared backend is reused across tests and never stopped here. Only the published
        // release is withdrawn afterwards.
        BackendStandIn backend = BackendStandIn.shared();
        network.ServerConfig.INSTANCE.updateServers(backend.baseUrl(), backend.baseUrl(), backend.baseUrl(), backend.baseUrl());
        network.RetrofitProvider.INSTANCE.initClient();
        // Android creates the download service when the dialog binds it.
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, UpdateService.class);
        // Robolectric resolves a bindService call for this intent to the binder returned by an
        // UpdateService created here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(),
                Robolectric.buildService(UpdateService.class, service).create().get().onBind(service));
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void withdraw() {
        // Removes any release published by a test, so the next test sees the default server
        // version again.
        OpsEndpoints.withdraw();
    }

    /**
     * Polls at most 800 times at 25 ms, about 20 s, and idles the main looper after each sleep. It
     * fails if the condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String lastToast() {
        // Reads the text of the app's custom toast layout. It requires a toast to exist, so
        // callers wait for one first.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /**
     * Taps check update and waits until a dialog is both created and showing, then returns it.
     */
    private Dialog checkForDialog() throws InterruptedException {
        settings.findViewById(R.id.check_update).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void sameVersion_upToDate() throws Exception {
        settings.findViewById(R.id.check_update).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        // With no release published, the server reports the app's own version. The check toasts
        // "up to date" and creates no dialog.
        assertEquals("当前已是最新版本", lastToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerVersion_dialogDownloadsAndInstalls() throws Exception {
        // The title and content passed here are the texts the dialog must show.
        OpsEndpoints.publish("3.16.0", "发现新版本 3.16.0", "修复了一些问题", false);
        Dialog dialog = checkForDialog();
        assertEquals("发现新版本 3.16.0", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("修复了一些问题", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());

        DownloadProgressButton button = dialog.findViewById(R.id.dpb_circle);
        button.performClick();
        // Waits until the button reports state 3, which is reached after the download.
        await(() -> button.getState() == 3);
        Intent install = shadowOf(settings.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        // The started activity carries the APK MIME type, which hands the downloaded file to the
        // package installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(UpdateDialog.apkPath);
        assertTrue(apk.exists());
        // The saved APK's file name begins with the hash of its own contents.
        assertTrue(apk.getName().startsWith(HashUtil.fileHash(apk.getPath())));
    }

    @Test
    public void failedDownload_buttonBackToUpgrade() throws Exception {
        OpsEndpoints.publish("3.16.1", "发现新版本 3.16.1", "", false);
        // The APK URL is moved to port 1 on localhost, where the download cannot connect, so it
        // fails.
        OpsEndpoints.moveApk("http://127.0.0.1:1/none.apk");
        Dialog dialog = checkForDialog();
        DownloadProgressButton button = dialog.findViewById(R.id.dpb_circle);
        button.performClick();
        await(() -> ShadowToast.getLatestToast() != null && "下载安装包失败".equals(lastToast()));
        // After the failure, the button is back at state 0 with its upgrade label, and the dialog
        // stays open for a retry.
        assertEquals(0, button.getState());
        assertEquals("立即升级", button.getText().toString());
        assertTrue(dialog.isShowing());
    }
}
