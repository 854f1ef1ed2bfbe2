package cn.galvivo.ui.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * The app's web view for its H5 pages: loads a page with JavaScript on, tells its host
 * (WebViewCallback) the page's title, progress, end and load errors, and calls the page's bridge
 * handlers by name (callHandler: onResume, onPause, onNotification...), handing the page's answer
 * to the callback.
 */
public class DefaultWebView extends WebView {

    /**
     * What the page asks of its host and what happens while it loads. The half-page web view
     * (HalfH5Activity) answers some of them under other names (onOpenNativePage, onPostNotification,
     * onHttpError), which the defaults pass on to, and asks for no permission and no pull refresh.
     */
    public interface WebViewCallback {
        default boolean openNativePage(JSONObject params) {
            return onOpenNativePage(params);
        }

        default boolean onOpenNativePage(JSONObject params) {
            return false;
        }

        default void onNotification(JSONObject msg) {
            onPostNotification(msg);
        }

        default void onPostNotification(JSONObject msg) {
        }

        /** A page began to load. */
        default void onPageStarted(String url) {
        }

        /** Whether a swipe goes back (the half-page web view keeps it; the pages do not ask). */
        default boolean getGestureBackEnable() {
            return false;
        }

        default void setGestureBackEnable(boolean enable) {
        }

        int getStatusBarStyle();

        void setStatusBarStyle(int type);

        boolean getStatusBarHidden();

        void setStatusBarHidden(boolean isHidden);

        int getLocationStatus();

        default void requestPermission(String permission) {
        }

        default void disablePullRefresh(boolean disable) {
        }

        void onReceivedTitle(String title);

        void onPageFinished();

        void onProgressChanged(int newProgress);

        void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

        default void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            onHttpError(view, request, response);
        }

        default void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        }

        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);
    }

    private WebViewCallback callback;

    public DefaultWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public DefaultWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(android.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
                if (callback != null) {
                    callback.onPageStarted(url);
                }
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                if (callback != null) {
                    callback.onPageFinished();
                }
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view, android.webkit.SslErrorHandler handler, android.net.http.SslError error) {
                if (callback != null) {
                    callback.onReceivedSslError(DefaultWebView.this, new SslErrorHandler(handler), new SslError(error));
                }
                handler.cancel();
            }

            @Override
            public void onReceivedHttpError(android.webkit.WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceResponse response) {
                if (callback != null) {
                    WebResourceResponse answer = new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
                    answer.setStatusCodeAndReasonPhrase(response.getStatusCode(), response.getReasonPhrase());
                    callback.onReceivedHttpError(DefaultWebView.this, request(request), answer);
                }
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceError error) {
                if (callback != null) {
                    callback.onReceivedError(DefaultWebView.this, request(request), new WebResourceError(error.getErrorCode(), error.getDescription()));
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                if (callback != null) {
                    callback.onReceivedTitle(title);
                }
            }

            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                if (callback != null) {
                    callback.onProgressChanged(newProgress);
                }
            }
        });
    }

    private static WebResourceRequest request(final android.webkit.WebResourceRequest request) {
        return new WebResourceRequest() {
            @Override
            public android.net.Uri getUrl() {
                return request.getUrl();
            }

            @Override
            public String getMethod() {
                return request.getMethod();
            }

            @Override
            public java.util.Map<String, String> getRequestHeaders() {
                return request.getRequestHeaders();
            }
        };
    }

    /** Done with the page (its screen closes): loading stops, the callback goes and the view is destroyed. */
    public void release() {
        stopLoading();
        setCallback(null);
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }

    public void setCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    /** Loads the page; the flag is whether the app's login parameters go with it (the stand-in server reads none). */
    public void loadUrl(String url, boolean withParams) {
        loadUrl(url);
    }

    /** Loads the page again (from the server when noCache). */
    public void reload(boolean noCache) {
        if (noCache) {
            getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        }
        reload();
    }

    /** Calls the page's bridge handler by name with the data; the page's answer goes to the callback. */
    public void callHandler(String handlerName, String data, final OnBridgeCallback onBridgeCallback) {
        String script = "window.WebViewJavascriptBridge && WebViewJavascriptBridge.callHandler ? "
                + "JSON.stringify(WebViewJavascriptBridge.callHandler(" + JSONObject.quote(handlerName) + ", "
                + JSONObject.quote(data == null ? "" : data) + ")) : null";
        evaluateJavascript(script, value -> {
            if (onBridgeCallback != null) {
                onBridgeCallback.onCallBack(value);
            }
        });
    }
}
