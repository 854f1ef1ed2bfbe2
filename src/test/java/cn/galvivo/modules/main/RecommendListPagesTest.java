/*
 * Signs the user with phone 13800000002 into a local test backend before each test, then builds
 * each list page under Robolectric and polls until its adapter holds the expected number of works.
 * The setup order matters. The server addresses are pointed at the backend first, and the client
 * is rebuilt after that. Then a code is requested, verified for a token and used to log in, so the
 * session exists before any page makes a request. The backend is stopped after every test.
 */
package cn.galvivo.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import cn.galvivo.modules.group.activity.LiveFansGroupDynamicActivity;
import cn.galvivo.modules.main.ui.activity.FindNewFriendsActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * The two pages that list works through TaskRecommendAdapter (nothing in the app opens them): 发现新朋友
 * lists the works of the users Mei follows (Lan's, newest first), a group's 动态 its members' works.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendListPagesTest {

    /**
     * Created anew in each setUp and stopped in stopBackend, so no state carries between tests.
     */
    private BackendStandIn backend;

    @Before
    public void signIn() throws Exception {
        cn.galvivo.application.ActManager.setFromStart(true);
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        // The network client is rebuilt only after the server update, so it is built against the
        // backend's address rather than the previous one.
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        app.config.ApiUrls.updateDomains(base, base);
        String phone = "13800000002";
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        // The code is read back from the backend rather than hard-coded; getJSONObject and
        // getString throw if the response lacks data.token, which fails setup.
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Polls at most 200 times with a 25 ms sleep, about 5 seconds in all. Each round idles the
     * main looper so that callbacks posted by network threads reach the adapter. The final
     * assertTrue fails the test if the condition never came true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void findNewFriendsListsTheWorksOfTheFollowedUsers() throws Exception {
        FindNewFriendsActivity page = Robolectric.buildActivity(FindNewFriendsActivity.class).setup().get();
        // The null check comes first because the items are unset until the first response arrives.
        waitFor(() -> page.adapter.getItems() != null && page.adapter.getItems().size() == 2);
        // Newest first: work 5003 must come before 5001.
        assertEquals(5003, page.adapter.getItems().get(0).getTarget().optInt("id"));
        assertEquals(5001, page.adapter.getItems().get(1).getTarget().optInt("id"));
    }

    @Test
    public void aGroupsPageListsItsMembersWorks() throws Exception {
        LiveFansGroupDynamicActivity page = Robolectric.buildActivity(LiveFansGroupDynamicActivity.class,
                new Intent().putExtra(LiveFansGroupDynamicActivity.LiveFansGroupDynamicActivityGroupId, "301")).setup().get();
        // The group id travels as a string extra under the activity's own key; three member works
        // are expected, and only the middle one's id is checked.
        waitFor(() -> page.adapter.getItems() != null && page.adapter.getItems().size() == 3);
        assertEquals(5002, page.adapter.getItems().get(1).getTarget().optInt("id"));
    }
}
