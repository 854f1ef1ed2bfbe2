package cn.galvivo.modules.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import app.group.presenter.GroupDetailPresenter2;
import cn.galvivo.modules.group.model.bean.GroupDetailBean;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import contract.GroupDetailView;
import server.BackendStandIn;

/**
 * The group page's card as GroupDetailPresenter2 hands it to the page: the signed-in owner sees role 0
 * and the owner first among the members; in a group they are not in, role 3 and not joined; a group
 * that is not there gives the page the server's words instead of a card.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCardTest {

    private BackendStandIn backend;
    private GroupDetailBean card;
    private String error;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        app.config.ApiUrls.updateDomains(base, base);
        String phone = "13800000001";
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void load(String groupId) throws InterruptedException {
        card = null;
        error = null;
        new GroupDetailPresenter2(new GroupDetailView() {
            @Override
            public void showSuccessView(GroupDetailBean detail) {
                card = detail;
            }

            @Override
            public void showErrorView(String message) {
                error = message;
            }
        }, new model.GroupDetailModelImpl()).getData(groupId);
        BooleanSupplier done = () -> card != null || error != null;
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theCardTellsTheAskersRole() throws Exception {
        load("301");
        assertEquals("湖边广场舞", card.getTitle());
        assertEquals(GroupDetailBean.ROLE_HOST, card.getRole());
        assertEquals(2, card.getCount());
        assertEquals("群主", card.getMembers().get(0).getRole_text());

        load("302");
        assertEquals(GroupDetailBean.ROLE_WATCHER, card.getRole());
        assertFalse(card.isIsJoined());

        load("399");
        assertNull(card);
        assertEquals("group not found", error);
    }
}
