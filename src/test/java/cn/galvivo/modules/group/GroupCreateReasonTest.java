package cn.galvivo.modules.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.group.activity.GroupCreateEditReasonActivity;
import cn.galvivo.modules.group.activity.GroupCreateVerifyActivity;
import cn.galvivo.modules.group.model.bean.GroupCreateBody;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * The reason step of creating a group: a reason under 30 characters is refused on the page; a long
 * enough one uploads the group's logo, sends the application, which the stand-in keeps waiting for
 * review (its name is taken while it waits), and the verify page follows.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateReasonTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        app.config.ApiUrls.updateDomains(base, base);
        ActManager.setFromStart(true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The latest toast's text (the app's toasts show their text in a view of their own). */
    private static String toastText() {
        View v = ShadowToast.getLatestToast().getView();
        while (v instanceof ViewGroup) v = ((ViewGroup) v).getChildAt(0);
        return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aLongEnoughReasonSendsTheApplication() throws Exception {
        String phone = "13800000001", base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));

        File logo = new File(app.config.AppConfig.externalDir, "group/logo.png");
        logo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(logo)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GroupCreateBody body = new GroupCreateBody();
        body.cat_id = "1";
        body.group_name = "晨练小分队";
        body.logo_path = "group/logo.png";
        body.state = "浙江";
        body.city = "杭州";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupCreateEditReasonActivity.class).putExtra("data", body);
        GroupCreateEditReasonActivity activity = Robolectric.buildActivity(GroupCreateEditReasonActivity.class, intent).setup().get();

        EditText reason = activity.findViewById(R.id.edit_text);
        reason.setText("每天早上一起锻炼");
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals("请您至少填写30个字作为申请理由", toastText());
        assertFalse(backend.requests().contains("POST /v1/group_create/submit"));

        reason.setText("我们小区有二十多位老朋友每天早上六点在湖边一起打太极拳和做操，想建一个群方便通知活动时间和分享照片");
        activity.findViewById(R.id.tv_submit).performClick();
        waitFor(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupCreateVerifyActivity.class.getName(), next.getComponent().getClassName());
        // The waiting application holds its name: the name check refuses it.
        JSONObject check = ServerHandler.getJsonWithParams(base + "/group/" + java.net.URLEncoder.encode("晨练小分队", "UTF-8") + "/check", new HashMap<>());
        assertEquals(403, check.getInt("state"));
    }
}
