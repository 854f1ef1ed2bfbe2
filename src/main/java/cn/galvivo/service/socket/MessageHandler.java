/*
 * Keeps a WebSocket connection to the server open, reconnects with growing delays, and answers
 * server requests. connect builds the client and opens it on its own thread; the callbacks move
 * connectionState between connecting, opened and closed, and onClose schedules the next connect on
 * the Handler. A timer counts heartbeat intervals without traffic and closes an idle socket, which
 * leads back into the reconnect path. Incoming requests go through handleMessage, which applies
 * config or shows a top dialog and returns the id to acknowledge.
 */
package cn.galvivo.service.socket;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cn.galvivo.application.ActManager;
import cn.galvivo.consts.Settings;
import cn.galvivo.handler.TokenProvider;
import cn.galvivo.ui.activity.OrderPayActivity;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.ui.activity.VipOrderActivity;
import cn.galvivo.modules.album_new.ui.activity.NewVideoShareActivity;
import cn.galvivo.modules.short_film.activity.ShortFilmEncodeActivity;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.LogUtil;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandler {

    private WebSocketClient socketClient;
    /**
     * Gate for connect: only closed allows a new client, so while connecting or opened, repeat
     * calls do nothing.
     */
    private ConnectionState connectionState;
    private Context context;
    /**
     * Created on the constructing thread, so reconnects and dialogs run on that thread's Looper;
     * the service builds this in onCreate, on the main thread.
     */
    private Handler handler;
    private Timer timer;
    /**
     * Reconnect wait in seconds; 0 means no backoff has started yet.
     */
    private int reconnectDelay = 0;
    /**
     * Heartbeat ticks since the last open, message or ping.
     */
    private int idleCount = 0;

    public MessageHandler(Context context) {
        connectionState = ConnectionState.closed;
        this.context = context;
        handler = new Handler();

        timer = new Timer();
        // Every HEARTBEAT_INTERVAL seconds while opened, count a tick; once the count passes
        // MAX_IDLE_COUNT, close the socket so onClose schedules a reconnect.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (connectionState == ConnectionState.opened) {
                    idleCount++;
                    if (idleCount > SocketConfigHandler.MAX_IDLE_COUNT) {
                        socketClient.close();
                    }
                }
            }
        }, SocketConfigHandler.HEARTBEAT_INTERVAL * 1000, SocketConfigHandler.HEARTBEAT_INTERVAL * 1000);
    }

    public void connect() {
        if (connectionState == ConnectionState.closed) {
            String url = Settings.getInstance().getBaseUrl() + "/v2";
            if (!CollectionUtil.isEmpty(url)) {

                // request header
                Map<String, String> headerMap = new HashMap<>();
                // The token travels as the utk header on the handshake.
                headerMap.put("utk", TokenProvider.getToken());

                URI uri = URI.create(url);
                // The timeout is configured in seconds and the client expects milliseconds.
                socketClient = new WebSocketClient(uri, new org.java_websocket.drafts.Draft_6455(), headerMap, SocketConfigHandler.CONNECT_TIMEOUT * 1000) {
                    @Override
                    public void onOpen(ServerHandshake handshakeData) {
                        LogUtil.log((Object) "--socket connection success");
                        // A successful open resets the backoff, so the next outage starts again
                        // from the initial delay.
                        reconnectDelay = SocketConfigHandler.INITIAL_RECONNECT_DELAY;
                        idleCount = 0;
                        connectionState = ConnectionState.opened;
                    }

                    @Override
                    public void onMessage(String message) {
                        LogUtil.log((Object) ("--socket message: " + message));
                        idleCount = 0;
                        // Only recognised requests yield an id, and that id is sent back as an
                        // acknowledgement.
                        String msgId = handleMessage(message);
                        if (CollectionUtil.isNotEmpty(msgId)) {
                            send(MessageBuilder.buildResponse(msgId));
                        }
                    }

                    @Override
                    public void onClose(int code, String reason, boolean remote) {
                        LogUtil.log((Object) "--socket close");
                        connectionState = ConnectionState.closed;
                        scheduleReconnect();
                    }

                    @Override
                    public void onError(Exception e) {
                        LogUtil.log((Object) ("--socket connection error: " + e.getMessage()));
                    }

                    @Override
                    public void onWebsocketPing(WebSocket conn, Framedata f) {
                        super.onWebsocketPing(conn, f);
                        idleCount = 0;
                    }
                };

                // Set before the thread starts so a second connect call during the handshake is
                // ignored.
                connectionState = ConnectionState.connecting;
                startConnectThread();
            }
        }
    }

    /**
     * Skips empty messages and a client that was never built; send failures are printed, not
     * thrown.
     */
    public void send(String message) {
        if (CollectionUtil.isNotEmpty(message) && socketClient != null) {
            LogUtil.log((Object) ("--socket send: " + message));
            try {
                socketClient.send(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts one connect after the current delay, then grows the delay for the next close by
     * RECONNECT_STEP while it is below MAX_RECONNECT_DELAY, so it can end up to one step above the
     * maximum; with initial d and step s, consecutive closes wait d, d+s, d+2s seconds and so on.
     */
    private void scheduleReconnect() {
        if (reconnectDelay == 0) {
            reconnectDelay = SocketConfigHandler.INITIAL_RECONNECT_DELAY;
        }

        LogUtil.log((Object) ("--socket will reconnect, delayed: " + reconnectDelay));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.log((Object) "--socket reconnect");
                connect();
            }
        }, reconnectDelay * 1000);

        if (reconnectDelay < SocketConfigHandler.MAX_RECONNECT_DELAY) {
            reconnectDelay += SocketConfigHandler.RECONNECT_STEP;
        }
    }

    /**
     * connectBlocking waits for the handshake, so it must not run on the caller's thread.
     */
    private void startConnectThread() {
        new Thread() {
            @Override
            public void run() {
                LogUtil.log((Object) "--socket connect");
                try {
                    socketClient.connectBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns the id to acknowledge, or null for empty text, bad JSON, non-request types, unknown
     * actions, or a top_dialog without data. For example
     * {"type":"request","id":"7","body":{"action":"config","data":{}}} applies the config and
     * returns "7".
     */
    private String handleMessage(String message) {
        String msgId = null;

        if (!CollectionUtil.isEmpty(message)) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                JSONObject body = jsonObject.optJSONObject("body");
                String type = jsonObject.optString("type");
                String id = jsonObject.optString("id");

                if (body != null && "request".equals(type)) {
                    String action = body.optString("action");

                    if ("config".equals(action)) {

                        // handle change of config
                        JSONObject configData = body.optJSONObject("data");
                        if (configData != null) {
                            SocketConfigHandler.applyConfig(configData);
                        }

                        // A config request is acknowledged even when it carries no data.
                        msgId = id;

                    } else if ("top_dialog".equals(action)) {
                        final JSONObject data = body.optJSONObject("data");
                        if (data != null) {

                            // check whether any open activity forbids interruption
                            boolean canShowDialog = true;
                            // Activities are held weakly, and cleared references are skipped.
                            Iterator<WeakReference<Activity>> activityRefIterator = ActManager.INS.getActs().iterator();
                            while (activityRefIterator.hasNext()) {
                                Activity activity = activityRefIterator.next().get();
                                if (activity != null) {
                                    if (activity instanceof ShortFilmEncodeActivity || activity instanceof NewVideoShareActivity ||
                                            activity instanceof NewVipCenterActivity || activity instanceof OrderPayActivity ||
                                            activity instanceof VipOrderActivity) {
                                        canShowDialog = false;
                                        break;
                                    }
                                }
                            }

                            if (canShowDialog) {
                                // The dialog is built on the Handler's thread because this
                                // callback runs on the socket's thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        TopDialog dialog = new TopDialog(context);
                                        dialog.show(data);
                                    }
                                });

                            }

                            // Acknowledged whether or not the dialog was suppressed.
                            msgId = id;

                        }

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return msgId;
    }

    private enum ConnectionState {
        connecting, opened, closed
    }

}
