/*
 * Declares the callbacks that a web page host implements so bridge code can reach it: command
 * handling and config, page lifecycle and progress, load errors, title, status bar, gesture-back
 * and location state. BridgeWebClient forwards page start, page finish, and HTTP, resource and SSL
 * errors to it, and only when a listener has been set.
 */
package app.analytics;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * Description：Bridge事件回调接口
 */
public interface BridgeEventListener {
    boolean handleBridgeCommand(JSONObject jsonBase);
    void applyConfig(JSONObject data);
    void setRefreshEnabled(boolean enabled);
    void openUrl(String url);

    void onPageStart();
    void onPageFinished();

    void onProgressChanged(int progress);
    void onPageTitleChanged(String title);

    /**
     * The three error callbacks receive the same view, request, handler and error objects that the
     * web view client was given.
     */
    void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);
    void onResourceError(WebView view, WebResourceRequest request, WebResourceError error);
    void onSslError(WebView view, SslErrorHandler handler, SslError error);

    void setWebTitle(String webTitle);

    boolean getStatusBarHidden();
    void setStatusBarHidden(boolean hidden);

    int getStatusBarStyle();
    void setStatusBarStyle(int style);

    boolean getGestureBackEnable();
    void setGestureBackEnable(boolean enabled);

    int getLocationStatus();
}
