/*
 * Extends the bridge's web view client so that page events reach a BridgeEventListener and some
 * loads are handled outside the page. The page-event overrides call the superclass first and then
 * forward to the listener, but only when one has been set through setListener. Resource requests
 * are offered to HttpDnsManager first, and weixin, alipays, mailto and tel links are handed to the
 * system as VIEW intents.
 */
package app.analytics;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import cn.galvivo.util.LogUtil;

import com.github.lzyzsd.jsbridge.BridgeHelper;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import network.HttpDnsManager;

public class BridgeWebClient extends BridgeWebViewClient {
    /**
     * May stay null; every forward checks it, so events that arrive before setListener are
     * dropped.
     */
    public BridgeEventListener listener;

    public BridgeWebClient(BridgeHelper helper) {
        super(helper);
    }

    public void setListener(BridgeEventListener listener) {
        this.listener = listener;
    }

    //腾讯x5内核加载完成
    @Override
    public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String url) {
        super.onPageFinished(webView, url);
        if(listener != null) {
            listener.onPageFinished();
        }
        // Turns automatic image loading on once the page has finished if it was off; if it is
        // already on, nothing changes.
        if(!webView.getSettings().getLoadsImagesAutomatically()) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }
    }

    @Override
    public void onPageStarted(com.tencent.smtt.sdk.WebView webView, String s, Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
        if(listener != null) {
            listener.onPageStart();
        }
    }

    @Override
    public void onReceivedError(com.tencent.smtt.sdk.WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // The listener sees the error only after the superclass has handled it.
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        if(listener != null) {
            listener.onResourceError(webView, webResourceRequest, webResourceError);
        }
    }

    @Override
    public void onReceivedHttpError(com.tencent.smtt.sdk.WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        if(listener != null) {
            listener.onHttpError(webView, webResourceRequest, webResourceResponse);
        }
    }

    @Override
    public void onReceivedSslError(com.tencent.smtt.sdk.WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
        if(listener != null) {
            listener.onSslError(webView, sslErrorHandler, sslError);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView view, WebResourceRequest request) {
        // A null from HttpDnsManager means it did not take the request, and the bridge client's
        // own handling is used instead.
        WebResourceResponse response = HttpDnsManager.getInstance().shouldInterceptRequest(view, request);
        if(response == null) {
            response = super.shouldInterceptRequest(view, request);
        }
        return response;
    }

    @Override
    public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
        // The check is a plain, case-sensitive prefix match, so for example "TEL:123" is not
        // caught.
        boolean special_url = url.startsWith("weixin://") || url.startsWith("alipays://")
                || url.startsWith("mailto:") || url.startsWith("tel:");
        if(special_url) {
            try {
                Intent intent = new Intent( "android.intent.action.VIEW", Uri.parse(url) );
                // The intent is started from the view's context; if no app takes the scheme or the
                // start fails, the error is logged and the URL falls through below.
                view.getContext().startActivity(intent);
                return true;
            } catch (Exception e) {
                LogUtil.logError(e);
            }
        }
        // Other URLs, and special ones whose intent could not be started, go to the bridge
        // client's own handling.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
