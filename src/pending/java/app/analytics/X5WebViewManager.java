/*
 * Sets up the Tencent X5 (TBS) web engine through a lazily created singleton. init turns on two
 * TBS settings and installs a listener that only logs download and install progress. It then
 * starts initialization of the X5 environment, with a callback that logs when the core and the
 * view finish loading.
 */
package app.analytics;

import android.content.Context;

import cn.galvivo.util.LogUtil;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import java.util.HashMap;

public class X5WebViewManager {

    public static X5WebViewManager instance;

    /**
     * Creates the instance on the first call and takes the class lock only while instance is still
     * null. Later calls return the same object.
     */
    public static X5WebViewManager getInstance() {
        if (instance == null) {
            synchronized (X5WebViewManager.class) {
                if (instance == null) {
                    instance = new X5WebViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Passes the suffix to the X5 WebView class, not to android.webkit's WebView.
     */
    public void setDataDirectorySuffix(String suffix) {
        com.tencent.smtt.sdk.WebView.setDataDirectorySuffix(suffix);
    }

    public void init(Context context) {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                // arg0 is only logged, and nothing in the class acts on whether view
                // initialization succeeded.
                LogUtil.log("X5WebviewManager", "initX5Webview onViewInitFinished " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
                LogUtil.log("X5WebviewManager", "initX5Webview onCoreInitFinished ");
            }
        };

        HashMap<String, Object> map = new HashMap<>();

        // The settings map and the listener are both registered before initX5Environment, which is
        // the last step of init.
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);

        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                LogUtil.log("X5WebviewManager", "initX5Webview onDownloadFinish " + i);
            }

            @Override
            public void onInstallFinish(int i) {
                LogUtil.log("X5WebviewManager", "initX5Webview onInstallFinish " + i);
            }

            @Override
            public void onDownloadProgress(int i) {
                LogUtil.log("X5WebviewManager", "initX5Webview onDownloadProgress " + i);
            }
        });
        // Starts the X5 initialization with the given context and reports back through cb.
        QbSdk.initX5Environment(context, cb);
    }
}
