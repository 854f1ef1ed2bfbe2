package cn.galvivo.modules.song_room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ktv.KtvApi;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.song_room.model.bean.KtvCreateRoomBean;
import cn.galvivo.modules.song_room.model.bean.KtvJoinRoomBean;
import cn.galvivo.modules.song_room.model.bean.KtvMicInOrderInfo;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The song room's mic queue as the room's requests (KtvApi) see it: the order users join it in,
 * the creator's 置顶 and removal, and the next user going on the stage when the singer's song ends.
 */
@RunWith(RobolectricTestRunner.class)
public class KtvQueueRulesTest {

    private BackendStandIn server;
    private int roomId;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        app.config.ApiUrls.updateDomains(server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
        int lan = signIn("13800000001");  // Lan opens a room
        KtvCreateRoomBean bean = api.ApiClient.getInstance().getService().createKtvRoom().execute().body().data;
        roomId = bean.room_id;
        assertEquals(200, KtvApi.updateRoom(roomId, "周末歌会", "欢迎", null, null, 1, 0, "public", null, new ArrayList<>(), null));
        assertEquals(lan, ((KtvJoinRoomBean) KtvApi.joinRoom(roomId, "")).data.creator.id);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private int signIn(String phone) throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
        return ServerHandler.getCurrentUserId();
    }

    /** A user orders a song and joins the queue; answers the wait index the room gives. */
    private int orderAndQueue(String phone, int songId) throws Exception {
        signIn(phone);
        KtvApi.joinRoom(roomId, "");
        assertTrue(KtvApi.chooseSong(roomId, songId, null).contains("成功"));
        return KtvApi.connectMic(roomId).data.wait_index;
    }

    private List<Integer> waiting() {
        List<Integer> ids = new ArrayList<>();
        for (KtvMicInOrderInfo.Player p : KtvApi.getMicInOrderList(roomId, 0).play_list) ids.add(p.user.id);
        return ids;
    }

    private int singer() {
        KtvJoinRoomBean.KtvJoinRoomData data = KtvApi.joinRoom(roomId, "").data;
        return data.uppers == null || data.uppers.isEmpty() ? 0 : data.uppers.get(0).id;
    }

    @Test
    public void usersWaitInTheOrderTheyJoinedAndTheFirstGoesOnAFreeStage() throws Exception {
        orderAndQueue("13800000002", 6101);  // Mei: the stage is free, she sings at once
        int mei = ServerHandler.getCurrentUserId();
        assertEquals(1, orderAndQueue("13900000131", 6102));
        int a = ServerHandler.getCurrentUserId();
        assertEquals(2, orderAndQueue("13900000132", 6103));
        int b = ServerHandler.getCurrentUserId();
        assertEquals(mei, singer());
        List<Integer> expected = new ArrayList<>();
        expected.add(a);
        expected.add(b);
        assertEquals(expected, waiting());
        KtvMicInOrderInfo list = KtvApi.getMicInOrderList(roomId, 0);
        assertEquals("甜蜜蜜", list.play_list.get(0).song.name);
        assertEquals(2, list.wait_index);  // b asks: the second
    }

    @Test
    public void theCreatorMovesAUserToTheFrontAndOthersCannot() throws Exception {
        orderAndQueue("13800000002", 6101);
        orderAndQueue("13900000131", 6102);
        int a = ServerHandler.getCurrentUserId();
        orderAndQueue("13900000132", 6103);
        int b = ServerHandler.getCurrentUserId();
        assertNull(KtvApi.getSettopInOrder(roomId, b));  // b is not the creator
        assertEquals(a, (int) waiting().get(0));
        signIn("13800000001");
        assertNotNull(KtvApi.getSettopInOrder(roomId, b));
        assertEquals(b, (int) waiting().get(0));
        assertEquals(a, (int) waiting().get(1));
    }

    @Test
    public void aRemovedUserLeavesTheQueue() throws Exception {
        orderAndQueue("13800000002", 6101);
        orderAndQueue("13900000131", 6102);
        int a = ServerHandler.getCurrentUserId();
        orderAndQueue("13900000132", 6103);
        int b = ServerHandler.getCurrentUserId();
        signIn("13800000001");
        KtvApi.disconnectMic(roomId, a);
        List<Integer> expected = new ArrayList<>();
        expected.add(b);
        assertEquals(expected, waiting());
    }

    @Test
    public void whenTheSongEndsTheNextInTheQueueSings() throws Exception {
        orderAndQueue("13800000002", 6101);
        int mei = ServerHandler.getCurrentUserId();
        orderAndQueue("13900000131", 6102);
        int a = ServerHandler.getCurrentUserId();
        assertEquals(mei, singer());
        KtvApi.stopLocal("" + roomId, "upper");  // a is not the singer: nothing changes
        assertEquals(mei, singer());
        signIn("13800000002");
        KtvApi.stopLocal("" + roomId, "upper");  // Mei's song ended
        assertEquals(a, singer());
        assertTrue(waiting().isEmpty());
    }
}
