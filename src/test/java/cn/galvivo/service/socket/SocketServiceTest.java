/*
 * Runs a websocket server on a loopback port and points the app's stored domain at it. Creating
 * SocketService then makes the app connect. On open, the server sends a notice and then a config
 * request. The test expects the first message back to be the response to the config request, not
 * anything for the notice. It also checks that the config values were applied or kept, and that
 * starting an activity makes the app send an app_status of foreground.
 */
package cn.galvivo.service.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.galvivo.consts.Settings;
import cn.galvivo.util.MyPreference;

/**
 * The socket service connects to the app server (a websocket server on loopback here), answers the
 * server's requests it handles and only those, takes a config request, and reports the app coming
 * to the foreground.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SocketServiceTest {

    /**
     * Collects every message the app sends; poll with a timeout blocks until one arrives or the
     * time runs out.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * WebSocketServer starts on its own thread, and onStart releases this latch once it is
     * listening.
     */
    private final CountDownLatch started = new CountDownLatch(1);
    private WebSocketServer server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop(1000);
        }
        // Clearing the cached Settings keeps the loopback domain from reaching later tests.
        Settings.instance = null;
    }

    @Test
    public void answersHandledRequestsTakesConfigAndReportsForeground() throws Exception {
        // Port 0 lets the system pick a free port, which getPort reads back.
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                // not a request: no answer expected
                conn.send("{\"id\":\"n1\",\"type\":\"notice\",\"body\":{\"action\":\"config\"}}");
                // max_idle_count 7 must be taken, while reconnect_step 0 must leave RECONNECT_STEP
                // as it was.
                conn.send("{\"id\":\"c1\",\"type\":\"request\",\"body\":{\"action\":\"config\",\"data\":{\"max_idle_count\":7,\"reconnect_step\":0}}}");
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                received.add(message);
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        server.start();
        started.await(5, TimeUnit.SECONDS);
        // the app's setting: the stored API domain that Settings reads
        MyPreference.INSTANCE.setAttributeString("colorv_domain", "http://127.0.0.1:" + server.getPort());
        // Drops the cached Settings so the next read picks up the domain just stored.
        Settings.instance = null;
        // Read before the service starts, so the later check can show that a step of 0 changed
        // nothing.
        int step = SocketConfigHandler.RECONNECT_STEP;

        Robolectric.buildService(SocketService.class).create();

        // The notice gets no answer, so the first message must be the response to c1.
        String first = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer to the config request", first);
        JSONObject ack = new JSONObject(first);
        assertEquals("c1", ack.getString("id"));
        assertEquals("response", ack.getString("type"));
        assertEquals(7, SocketConfigHandler.MAX_IDLE_COUNT);
        assertEquals(step, SocketConfigHandler.RECONNECT_STEP);

        // An activity reaching the foreground is what triggers the app_status message.
        Robolectric.buildActivity(Activity.class).setup();
        String status = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no app_status after an activity started", status);
        JSONObject body = new JSONObject(status).getJSONObject("body");
        assertEquals("app_status", body.getString("action"));
        assertEquals("foreground", body.getJSONObject("data").getString("status"));
    }
}
