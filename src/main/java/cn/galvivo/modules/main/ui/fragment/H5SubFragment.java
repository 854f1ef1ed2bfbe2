/*
 * Shows one web page in a HoriScrollWebView inside a pull-to-refresh layout, and loads its URL
 * only once the view exists and the fragment is visible to the user. Query parameters on the URL
 * decide whether vertical drags drive pull-to-refresh and whether the app takes horizontal
 * scrolls. A bridge callback routes page requests to native navigation and status-bar queries, and
 * reports load errors. It also switches between the error layout and the web view through the
 * pageError and webViewActive flags. Visibility changes, lifecycle calls and EventBus events (app
 * foreground/background, tab selection, stop-autoplay, notifications) reach the page as onResume,
 * onPause, onForeground, onBackground and onNotification bridge calls. Separately, float-icon and
 * live-popup data for tabType is fetched and republished as EventBus events.
 */
package cn.galvivo.modules.main.ui.fragment;

import app.analytics.WebErrorReporter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.ApiClient;

import analytics2.StatUtil;

import cn.galvivo.bean.MainHotActivityEntity;
import cn.galvivo.bean.eventbus.FloatIconEvent;
import cn.galvivo.bean.eventbus.StopAutoPlayEvent;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.model.bean.SelectMainTabEventEntity;
import cn.galvivo.modules.main.model.bean.ShowLivePopEvent;
import cn.galvivo.network.MMKVHelper;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.webview.DefaultWebView;
import cn.galvivo.ui.view.webview.HoriScrollWebView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.utilcode.util.StatusBarUtil;
import cn.galvivo.utils.event.AppLifecycleEvent;
import cn.galvivo.utils.event.NotificationEvent;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import lifecycle.LifecycleBinder;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util2.AppContext;
import app.util2.StringUtils;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@SensorsDataFragmentTitle(title = "二级Web页面")
public class H5SubFragment extends BaseFragment {
    public final String TAG = "H5SubFragment";
    /**
     * Assigned in onCreateView and set back to null by destroyWebView; it also stays null when
     * inflation fails, so many methods return early on null.
     */
    public HoriScrollWebView webView;
    // 参数：'0'表示横向滑动由webview处理，否则由APP处理
    public final String horizontalScrollParam = "app_horizontal_scroll";
    // 参数：'0'表示纵向滑动由webview处理，否则由APP处理
    public final String verticalScrollParam = "app_vertical_scroll";
    /**
     * Derived from the URL in applyScrollSettings; both stay false until that runs with a
     * non-empty url and an inflated view.
     */
    public boolean horizontalScrollEnabled;
    public boolean verticalScrollEnabled;
    /**
     * Written only by setUserVisibleHint; it gates the first page load, lifecycle forwarding and
     * pause/resume calls to the page.
     */
    public boolean visibleToUser; // 用户是否已可见
    public boolean paused; // 是否暂停
    public Context context;
    public String url;
    public String tabType;
    /**
     * True until applyWebViewSettings performs the load; destroyWebView sets it back so a
     * recreated view loads the page again.
     */
    public boolean firstLoad = true;
    /**
     * Set by the error callbacks when the main page fails; onPageFinished reads it to decide
     * whether to reveal the web view, then clears it.
     */
    public boolean pageError = false;
    /**
     * Becomes true after the first finished load or main-page error, and is only ever set to true
     * here; pause, resume and tab events are forwarded to the page only once it is true.
     */
    public boolean webViewActive = false;
    public RelativeLayout webContainer;

    public LinearLayout errorLayout;
    public RelativeLayout loadingLayout;
    public TextView retryButton;
    /**
     * Y of the last ACTION_DOWN on the web view, reset to 0 on ACTION_UP; move events measure drag
     * distance from it.
     */
    public float touchStartY;

    public SwipeRefreshLayout swipeRefresh;

    /**
     * url and tabType are stored directly in fields rather than in the argument Bundle.
     */
    public static H5SubFragment newInstance(String url, String type) {
        H5SubFragment fragment = new H5SubFragment();
        fragment.url = url;
        fragment.tabType = type;
        return fragment;
    }

    @Override
    public boolean needsLazyLoad() {
        return true;
    }

    /** 创建兜底视图 — 当布局无法膨胀时展示 */
    public final View createFallbackView(LayoutInflater inflater, @Nullable ViewGroup container) {
        Context ctx = inflater.getContext();
        FrameLayout fallbackLayout = new FrameLayout(ctx);
        fallbackLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fallbackLayout.setBackgroundColor(0xFFFFFFFF);

        TextView textView = new TextView(ctx);
        textView.setText("网页组件暂时不可用，请检查系统 WebView 或 Chrome 是否被禁用/正在更新，稍后再试");
        textView.setTextColor(0xFFA2A7B2); // 灰色
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        // Converts 24dp to pixels with the display density, e.g. 24 * 3.0 = 72px of padding on
        // each side at density 3.
        int padding = (int) (24 * ctx.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        FrameLayout.LayoutParams tvLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvLp.gravity = Gravity.CENTER;
        fallbackLayout.addView(textView, tvLp);
        return fallbackLayout;
    }

    /**
     * Refetches float-icon and live-popup data whenever tabType is non-empty; no comparison with
     * another tab is made here.
     */
    public void reloadIfTabMatches() {
        if (StringUtils.isNotEmpty(tabType)) {
            loadActivityData();
        }
    }

    /**
     * Any value other than "0", including a missing parameter, leaves the app in control: with
     * "?app_vertical_scroll=0", pull-to-refresh is disabled so vertical drags reach the page,
     * while a missing app_horizontal_scroll keeps horizontal scrolling on the app side. It needs
     * both views, so it takes effect only after onCreateView.
     */
    public void applyScrollSettings() {
        if (ValidationUtils.isStringEmpty(url)) return;
        if (webView == null || swipeRefresh == null) return;
        Uri uri = Uri.parse(url);
        // 设置 horizontalScrollParam 和 verticalScrollParam
        horizontalScrollEnabled = !TextUtils.equals(uri.getQueryParameter(horizontalScrollParam), "0");
        verticalScrollEnabled = !TextUtils.equals(uri.getQueryParameter(verticalScrollParam), "0");
        swipeRefresh.setEnabled(verticalScrollEnabled);
        webView.setAppHandleHorizontalScroll(horizontalScrollEnabled);
    }

    /**
     * Called from both onCreateView and setUserVisibleHint, so whichever of view creation and
     * becoming visible happens last triggers the single first load. Later calls only reapply the
     * horizontal-scroll flag.
     */
    public final void applyWebViewSettings() {
        if (webView == null || !visibleToUser) return;
        webView.setAppHandleHorizontalScroll(horizontalScrollEnabled);
        if (!firstLoad) return;
        webView.loadUrl(url, true);
        firstLoad = false;
    }

    /**
     * msg must be non-null because it is serialized with toString; the reply callback only logs
     * the message that was sent.
     */
    public final void sendNotificationToWeb(JSONObject msg) {
        if (webView == null) return;
        // 发送通知，msg 是参数，为 JSONObject
        // 响应通知，callback 里可以收到 JS 页面返回到值，如果不需要返回结果，传入 null 即可
        // H5Sub 约定的 JS 函数是 onNotification
        webView.callHandler("onNotification", msg.toString(), new OnBridgeCallback() {
            @Override
            public void onCallBack(String response) {
                LogUtil.debug(TAG, TAG + " onNotification: " + msg);
            }
        });
    }

    public void destroyWebView() {
        // Reset before the null check so the next created view loads its page even when no web
        // view existed.
        firstLoad = true;
        if (webView == null) return;
        // The web view is stopped and detached from its container before destroy; any Throwable
        // during teardown is logged rather than rethrown.
        try {
            webView.stopLoading();
            webView.removeJavascriptInterface("loadingJs");
            webView.clearCache(true);
            webView.clearHistory();
            webView.setVisibility(View.GONE);
            if (webContainer != null) {
                webContainer.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        } catch (Throwable e) {
            LogUtil.error(e);
        } finally {
            // Cleared in finally so later calls see no web view even if teardown threw part way.
            webView = null;
        }
    }

    /**
     * An empty or null argument keeps the stored url and simply loads it again; a non-empty one
     * replaces the stored url first.
     */
    public void loadUrl(String url) {
        if (webView == null) return;
        if (ValidationUtils.isStringNotEmpty(url)) {
            this.url = url;
        }
        webView.loadUrl(this.url, true);
    }

    /**
     * Requests on the io scheduler and handles the result on the main thread, bound to this
     * fragment until ON_DESTROY. On success it always posts one FloatIconEvent and one
     * ShowLivePopEvent, with null payloads when data is missing. On error nothing is posted.
     */
    public void loadActivityData() {
        ApiClient.getInstance().getApiService().getFloatIcon(tabType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(LifecycleBinder.bindUntil(this, Lifecycle.Event.ON_DESTROY))
                .subscribe(new SingleObserver<BaseResponse<MainHot3Bean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(BaseResponse<MainHot3Bean> response) {
                        if (response != null && response.data != null) {
                            MainHotActivityEntity activity = response.data.getActivity();
                            if (activity != null) {
                                // Tags the activity with this fragment's tabType so receivers know
                                // which tab it belongs to.
                                activity.setType(H5SubFragment.this.tabType);
                                EventBus.getDefault().post(new FloatIconEvent(activity));
                            } else {
                                EventBus.getDefault().post(new FloatIconEvent(null));
                            }
                            if (response.data.live_pop != null) {
                                EventBus.getDefault().post(new ShowLivePopEvent(response.data.live_pop));
                            } else {
                                EventBus.getDefault().post(new ShowLivePopEvent(null));
                            }
                        } else {
                            EventBus.getDefault().post(new FloatIconEvent(null));
                            EventBus.getDefault().post(new ShowLivePopEvent(null));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    // ========== 生命周期 ==========

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myView;
        try {
            // Inflated with a null parent, so the root's layout params are not resolved against
            // container.
            myView = inflater.inflate(cn.galvivo.R.layout.layout_hot4_webview, null);
        } catch (Exception e) {
            // After this path webView and the other views stay null, so the null-guarded methods
            // do nothing.
            LogUtil.error(e);
            // 布局无法膨胀时，至少保证应用不崩溃，展示一个兜底提示视图
            return createFallbackView(inflater, container);
        }

        webView = myView.findViewById(R.id.web_view);
        // Keeps the framework from saving and restoring this view's instance state.
        webView.setSaveEnabled(false);
        webView.setScrollMode(1);

        webContainer = myView.findViewById(R.id.root);
        errorLayout = myView.findViewById(cn.galvivo.R.id.ll_error_view);
        retryButton = myView.findViewById(cn.galvivo.R.id.btn_retry);
        // Retry reloads the stored url; the error layout is hidden later by onPageFinished only if
        // no new error is flagged.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (webView != null && ValidationUtils.isStringNotEmpty(url)) {
                    webView.loadUrl(url, true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        context = getContext();
        swipeRefresh = myView.findViewById(cn.galvivo.R.id.swipe_refresh);
        // The refresh spinner is stopped by onProgressChanged once the reloaded page reports
        // progress.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 刷新页面
                if (webView != null) {
                    webView.reload();
                }
                // 刷新浮窗
                loadActivityData();
            }
        });

        loadingLayout = myView.findViewById(cn.galvivo.R.id.loading);

        webView.setCallback(new DefaultWebView.WebViewCallback() {

            @Override
            public boolean openNativePage(JSONObject param) {
                LogUtil.debug(TAG, "openNativePage" + "param" + param);
                UnifyJumpHandler.INS.jump(getContext(), param, false);
                return true;
            }

            @Override
            public void setStatusBarStyle(int statusBarStyle) {
            }

            @Override
            public void setStatusBarHidden(boolean hidden) {
            }

            @Override
            public boolean getStatusBarHidden() {
                // Reports hidden when the host window has FLAG_FULLSCREEN set.
                Activity activity = getActivity();
                int flag = activity.getWindow().getAttributes().flags;
                return (flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            }

            @Override
            public int getStatusBarStyle() {
                // Returns 1 when the status bar is not in light mode and 0 when it is.
                if (!StatusBarUtil.isStatusBarLightMode(getActivity())) {
                    return 1;
                } else {
                    return 0;
                }
            }

            @Override
            public void onNotification(JSONObject msg) {
                EventBus.getDefault().post(new NotificationEvent(msg));
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Uri url = request != null ? request.getUrl() : null;
                String errorUrl = url != null ? url.toString() : H5SubFragment.this.url;
                int code = error != null ? error.getErrorCode() : -1;
                JSONObject messageContent = new JSONObject();
                try {
                    messageContent.put("url", H5SubFragment.this.url);
                    messageContent.put("error_url", errorUrl);
                    messageContent.put("code", code);
                    messageContent.put("error", error != null ? error.getDescription() : "");
                    WebErrorReporter.reportWebViewError("web_view_error", code, messageContent);
                } catch (Exception e) {
                    LogUtil.error(e);
                }

                if (!NetworkUtil.isNetworkAvailable()) {
                    pageError = true;
                    webViewActive = true;
                    errorLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Uri url = request != null ? request.getUrl() : null;
                String errorUrl = url != null ? url.toString() : H5SubFragment.this.url;
                int code = errorResponse != null ? errorResponse.getStatusCode() : -1;
                JSONObject messageContent = new JSONObject();
                try {
                    messageContent.put("url", H5SubFragment.this.url);
                    messageContent.put("error_url", errorUrl);
                    messageContent.put("code", code);
                    messageContent.put("error", errorResponse != null ? errorResponse.getReasonPhrase() : "");
                    WebErrorReporter.reportWebViewError("web_view_error", code, messageContent);
                } catch (Exception e) {
                    LogUtil.error(e);
                }

                if (errorUrl != null && errorUrl.equals(H5SubFragment.this.url)) {
                    pageError = true;
                    webViewActive = true;
                    errorLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                String errorUrl = error != null ? error.getUrl() : H5SubFragment.this.url;
                int code = error != null ? error.getPrimaryError() : -1;
                JSONObject messageContent = new JSONObject();
                try {
                    messageContent.put("url", H5SubFragment.this.url);
                    messageContent.put("error_url", errorUrl);
                    messageContent.put("code", code);
                    messageContent.put("error", error != null ? error.getCertificate() : "");
                    WebErrorReporter.reportWebViewError("web_view_error", code, messageContent);
                } catch (Exception e) {
                    LogUtil.error(e);
                }

                if (errorUrl != null && errorUrl.equals(H5SubFragment.this.url)) {
                    pageError = true;
                    webViewActive = true;
                    errorLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public int getLocationStatus() {
                int locationStatus = MMKVHelper.INS.getLocationStatus();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Context context = AppContext.INSTANCE.getContext();
                    if (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return locationStatus;
                    }
                }

                return 4;
            }

            @Override
            public void disablePullRefresh(boolean refreshing) {
                if (verticalScrollEnabled) {
                    swipeRefresh.setEnabled(!refreshing);
                }
            }

            @Override
            public void onProgressChanged(int newProgress) {
                if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void requestPermission(String permission) {
            }

            @Override
            public void onReceivedTitle(String title) {
                LogUtil.debug("H5SubFragment", "onReceivedTitle， title = " + title);
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished() {
                LogUtil.debug("H5SubFragment", "onPageFinished");
                if (!pageError) {
                    //网页加载成功
                    errorLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
                pageError = false;
                webViewActive = true;
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 向上滑动超过一定距离时通知父 Fragment
                        float delta = event.getY() - touchStartY;
                        if (getParentFragment() instanceof MainHot4Fragment) {
                            if (delta < -AppUtil.dp2px(100)) {
                                ((MainHot4Fragment) getParentFragment()).setAppBarExpanded(false);
                            }
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        touchStartY = 0;
                        break;
                }
                // The event is passed on by hand, and true is returned, so the WebView handles
                // each touch only once.
                webView.onTouchEvent(event);
                return true;
            }
        });

        // Both need webView and swipeRefresh assigned above; the load happens here only if
        // setUserVisibleHint(true) came before view creation.
        applyScrollSettings();
        applyWebViewSettings();

        return myView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tearing down the web view here also resets firstLoad, so a later onCreateView loads the
        // page again.
        destroyWebView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLifeCycleEvent(AppLifecycleEvent event) {
        if (!visibleToUser) return;
        if (webView == null) return;
        LogUtil.debug(TAG, "onLifeCycleEvent: " + event.lifecycleStatus);
        // 通知 H5 前后台切换，参数为空字符串即可
        if (event.lifecycleStatus == 0) {
            webView.callHandler("onForeground", "", null);
        } else {
            webView.callHandler("onBackground", "", null);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotificationEvent event) {
        if (event == null || event.msg == null) return;
        JSONObject msg = event.msg;
        sendNotificationToWeb(msg);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        LogUtil.debug("MainHome---", TAG + " onPause");
        if (visibleToUser && webViewActive && webView != null) {
            LogUtil.debug("MainHome---", TAG + " webView onPause");
            webView.callHandler("onPause", "", null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(SelectMainTabEventEntity s) {
        if (TextUtils.isEmpty(tabType) || !tabType.equals(s.getTabType()))
            return;
        if (webView == null || !webViewActive) return;
        LogUtil.debug("MainHome---", TAG + " onReceiveEvent onResume");
        webView.callHandler("onResume", "", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        LogUtil.debug("MainHome---", TAG + " onResume");
        // Resumes the web view itself and then tells the page through the bridge.
        if (visibleToUser && webViewActive && webView != null) {
            LogUtil.debug("MainHome---", TAG + " webView onResume");
            webView.onResume();
            webView.callHandler("onResume", "", null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        visibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (visibleToUser && isResumed()) {
            LogUtil.debug("MainHome---", TAG + " super onResume");
            super.onResume();
        }
        LogUtil.debug(TAG, "setUserVisibleHint, mIsFirstLoad = " + firstLoad + ", isVisibleToUser = " + isVisibleToUser + ", mUrl = " + url + ", mWebView = " + webView);
        if (isVisibleToUser) {
            applyWebViewSettings();
            loadActivityData();
            Fragment fragment = getParentFragment();
            if (fragment instanceof MainHot4Fragment) {
                ((MainHot4Fragment) fragment).setAppBarExpanded(false);
            }
            StatUtil.trackKeyValueEvent("recommend_sub_page_exp",
                        new KeyValueEvent("page_type", tabType)
                );
        }
        if (webView == null || !webViewActive) return;
        if (isVisibleToUser) {
            LogUtil.debug("MainHome---", TAG + " setUserVisibleHint onResume");
            webView.callHandler("onResume", "", null);
        } else {
            LogUtil.debug("MainHome---", TAG + " setUserVisibleHint onPause");
            webView.callHandler("onPause", "", null);
        }
    }

    @Override
    public JSONObject getTrackProperties() {
        JSONObject o = new JSONObject();
        try {
            o.put("url", url);
        } catch (JSONException ignored) {
            LogUtil.error(ignored);
        }
        return o;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(StopAutoPlayEvent event) {
        if (webView == null || !webViewActive) return;
        LogUtil.debug("MainHome---", TAG + " onReceiveEvent onPause");
        webView.callHandler("onPause", "", null);
    }
}
