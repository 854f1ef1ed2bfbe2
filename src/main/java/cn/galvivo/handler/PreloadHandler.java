package cn.galvivo.handler;

import android.app.Activity;

import cn.galvivo.application.MyApplication;
import cn.galvivo.callback.ActionCallback;

/**
 * Loads, once at launch and off the main thread, what the main screen shows before its first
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
