/*
 * Hosts the socket connection for as long as the service lives and feeds it outgoing messages.
 * onCreate loads the socket settings, starts the MessageHandler, and registers a listener that
 * reports foreground and background switches as app_status requests; onStartCommand forwards any
 * "msg" string extra. Binding is not supported.
 */
package cn.galvivo.service.socket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.lifecycle.AppStateMonitor;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketService extends Service {

    private MessageHandler messageHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Loaded first because the MessageHandler constructor reads the heartbeat settings.
        SocketConfigHandler.load();
        messageHandler = new MessageHandler(this);
        messageHandler.connect();

        AppStateMonitor.getInstance().addListener(new AppStateMonitor.AppStateListener() {
            @Override
            public void onAppForeground() {
                JSONObject dataObject = new JSONObject();
                // A failed put is only printed; the request is still sent with whatever fields
                // were set.
                try {
                    dataObject.put("status", "foreground");
                    dataObject.put("timestamp", System.currentTimeMillis());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Nothing is sent if the socket client has not been built yet, as
                // MessageHandler.send checks.
                messageHandler.send(MessageBuilder.buildRequest("app_status", dataObject));
            }

            @Override
            public void onAppBackground() {
                JSONObject dataObject = new JSONObject();
                try {
                    dataObject.put("status", "background");
                    dataObject.put("timestamp", System.currentTimeMillis());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                messageHandler.send(MessageBuilder.buildRequest("app_status", dataObject));
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The extra is sent as raw text, without MessageBuilder wrapping.
            String message = intent.getStringExtra("msg");
            if (CollectionUtil.isNotEmpty(message)) {
                messageHandler.send(message);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
