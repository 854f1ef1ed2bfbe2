/*
 * Checks the reason page's length rule on its own. After a phone-code sign-in,
 * GroupCreateEditReasonActivity is opened directly with a GroupCreateBody in the data extra. The
 * body holds the category, name, logo path and area that the earlier steps would collect. A short
 * reason is then submitted, and the test reads the resulting toast and the backend's request log.
 */
package cn.galvivo.modules.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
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

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.group.activity.GroupCreateEditReasonActivity;
import cn.galvivo.modules.group.model.bean.GroupCreateBody;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * The reason step of creating a group: a reason under 30 characters is refused on the page and no
 * application is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateReasonTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        // The servers and the Retrofit client are repointed at this backend before any activity is
        // built.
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

    /** The latest toast's text (the app's toasts show their text in a view of their own). */
    private static String toastText() {
        // Follows first children down until it reaches a view that is not a ViewGroup. If that
        // view is a TextView its text is returned; otherwise, including when the toast has no
        // view, the shadow's recorded toast text is used.
        View v = ShadowToast.getLatestToast().getView();
        while (v instanceof ViewGroup) v = ((ViewGroup) v).getChildAt(0);
        return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aReasonUnderThirtyCharactersIsRefused() throws Exception {
        String phone = "13800000001", base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));

        // The body travels through putExtra, which compiles only because GroupCreateBody is
        // Serializable or Parcelable.
        GroupCreateBody body = new GroupCreateBody();
        body.cat_id = "1";
        body.group_name = "晨练小分队";
        body.logo_path = "group/logo.png";
        body.state = "浙江";
        body.city = "杭州";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupCreateEditReasonActivity.class).putExtra("data", body);
        GroupCreateEditReasonActivity activity = Robolectric.buildActivity(GroupCreateEditReasonActivity.class, intent).setup().get();

        EditText reason = activity.findViewById(R.id.edit_text);
        // This reason has 8 characters, well short of the 30 the toast asks for.
        reason.setText("每天早上一起锻炼");
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals("请您至少填写30个字作为申请理由", toastText());
        // No submit request in the log shows that the page refused the reason before making any
        // network call.
        assertFalse(backend.requests().contains("POST /v1/group_create/submit"));
    }
}
