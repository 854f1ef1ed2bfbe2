/*
 * Implements DefaultWebView's callback for H5DialogFragment. Requests to open a native screen go
 * to UnifyJumpHandler with the fragment's activity, and notifications are posted on the default
 * EventBus. The status bar and page-progress callbacks get fixed answers or are ignored.
 */
package cn.galvivo.modules.main.ui.fragment.message_page;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.webview.DefaultWebView;
import cn.galvivo.utils.event.NotificationEvent;

/**
 * The web page's callbacks for H5DialogFragment: a native page the page asks for opens through
 * the app's jump, the page's notifications go out as NotificationEvent.
 */
public class WebViewCallback implements DefaultWebView.WebViewCallback {
    private final H5DialogFragment fragment;

    public WebViewCallback(H5DialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean openNativePage(JSONObject params) {
        UnifyJumpHandler.INS.jump(fragment.getActivity(), params, false);
        // Reports the request as taken whatever the jump does.
        return true;
    }

    @Override
    public void onNotification(JSONObject msg) {
        // Any subscriber to NotificationEvent receives the page's JSON object.
        EventBus.getDefault().post(new NotificationEvent(msg));
    }

    /**
     * The status bar is reported as style 0 and shown; the setters below leave it as it is.
     */
    @Override
    public int getStatusBarStyle() {
        return 0;
    }

    @Override
    public void setStatusBarStyle(int type) {
    }

    @Override
    public boolean getStatusBarHidden() {
        return false;
    }

    @Override
    public void setStatusBarHidden(boolean isHidden) {
    }

    /**
     * Location status is always 0 here.
     */
    @Override
    public int getLocationStatus() {
        return 0;
    }

    /**
     * Title, page end and progress are not acted on.
     */
    @Override
    public void onReceivedTitle(String title) {
    }

    @Override
    public void onPageFinished() {
    }

    @Override
    public void onProgressChanged(int newProgress) {
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    }
}
