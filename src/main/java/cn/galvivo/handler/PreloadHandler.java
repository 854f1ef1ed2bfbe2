package cn.galvivo.handler;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import cn.galvivo.application.MyApplication;
import cn.galvivo.callback.ActionCallback;
import cn.galvivo.consts.Settings;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.LogUtil;
import network.ServerConfig;

/**
 * Loads, once at launch and off the main thread, the app's settings from the server (GET
 * /v2/settings, taken by Settings.updateFromJson) and what the main screen shows before its first
 * refresh (the signed-in user's notice and reminder counts), then calls back on the main thread
 * while the screen is still there.
 */
public class PreloadHandler {
    private final Activity activity;

    public PreloadHandler(Activity activity) {
        this.activity = activity;
    }

    public void load(final ActionCallback callback) {
        new Thread() {
            @Override
            public void run() {
                JSONObject settings = ServerHandler.getJsonWithParams(ServerConfig.INSTANCE.getBackServer() + "/v2/settings", new HashMap<String, String>());
                try {
                    if (settings != null && settings.optInt("state") == 200) Settings.getInstance().updateFromJson(settings.optJSONObject("data"));
                } catch (JSONException e) {
                    LogUtil.e(e);
                }
                if (ApiHandler.isLogin()) {
                    TokenProvider.refreshNoticeCounts();
                }
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing() && callback != null) {
                            callback.call();
                        }
                    }
                });
            }
        }.start();
    }
}
