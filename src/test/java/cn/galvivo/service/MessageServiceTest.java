/*
 * Signs one user in, has a second user send that user a chat message over HTTP, then signs the
 * first user back in and creates MessageService. The test then polls the local message store until
 * the message appears and checks who owns it. Sign-in goes through the server's phone-code flow,
 * and the `@After` method clears the login so the next test starts signed out.
 */
package cn.galvivo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.galvivo.handler.ApiHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.MessageDao;
import cn.galvivo.ormlite.model.Message;
import network.RetrofitProvider;
import network.ServerConfig;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import server.BackendStandIn;

/** MessageService, once created, pulls the signed-in user's messages from the stand-in into the local store. */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    private BackendStandIn server;

    /**
     * Points all four server addresses at the one test server, then calls initClient after the
     * update so the client is built with those addresses.
     */
    @Before
    public void start() throws Exception {
        server = BackendStandIn.shared();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stop() {
        ApiHandler.clearLogin();
    }

    /**
     * Order matters: the code must be requested before lastCodeSentTo can return it, and the token
     * from verify_phone is what loginByPhoneCode signs in with.
     */
    private void signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    @Test
    public void storesTheMessagesSentToTheUser() throws Exception {
        signIn("13800000001");  // Lan
        // Captured now, while the recipient is the current user; it is the key for the later store
        // queries.
        int lan = ApiHandler.getUserId();
        signIn("13800000002");  // Mei writes to Lan
        // The nanoTime suffix makes the content unique, so only this run's message can match.
        String content = "message " + System.nanoTime();
        // Sent as the second user, whose token goes in the header.
        Request send = new Request.Builder().url(server.baseUrl() + "/user/messages/send")
                .header("token", ApiHandler.getCurrentUser().getAtk())
                .post(new FormBody.Builder().add("to", String.valueOf(lan)).add("content", content).build()).build();
        try (Response response = api.ApiClient.getInstance().getHttpClient().newCall(send).execute()) {
            assertEquals(200, response.code());
        }
        // The recipient signs back in because the service pulls the signed-in user's messages.
        signIn("13800000001");

        Robolectric.buildService(MessageService.class).create();

        Message stored = null;
        // Polls up to 250 times at 20 ms, about 5 seconds.
        for (int i = 0; i < 250 && stored == null; i++) {
            Thread.sleep(20);
            List<Message> chats = MessageDao.getInstance().findByUser(lan, 0, 50, "chat");
            for (Message message : chats) {
                if (content.equals(message.getContent())) {
                    stored = message;
                }
            }
        }
        assertTrue("the message reached the local store", stored != null);
        assertEquals(Integer.valueOf(lan), stored.getUserId());
        // At least one, not exactly one, so other new messages already stored do not fail the
        // test.
        assertTrue(MessageDao.getInstance().getAllNewMessageCount(lan) >= 1);
    }
}
