/*
 * Shows one web page inside a tab of a pager, loading its URL only once the tab is first visible
 * and switching to an error layout when the main page fails. onCreateView inflates the layout,
 * wires the pull-to-refresh, the reload button and a callback through which the page asks for
 * native pages, status-bar state and location status. Lifecycle changes, tab visibility and bus
 * events are passed to the page as onResume, onPause, onForeground, onBackground and
 * onNotification bridge calls. The flags firstLoad, ready, loadFailed and isUserVisible are shared
 * by these paths. destroyWebView in onDestroyView ends them by nulling webView.
 */
package cn.galvivo.modules.main.ui.fragment;

import app.analytics.WebErrorReporter;

import android.Manifest;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import analytics2.StatUtil;

import app.util2.AppContext;

import cn.galvivo.bean.eventbus.StopAutoPlayEvent;
import cn.galvivo.modules.main.model.bean.SelectMainTabEventEntity;
import cn.galvivo.network.MMKVHelper;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.webview.DefaultWebView;
import cn.galvivo.ui.view.webview.HoriScrollWebView;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ValidationUtils;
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

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation gives the page title that the auto-tracking library records for this fragment.
 */
@SensorsDataFragmentTitle(title = "Web页面")
public class H5CommonFragment extends BaseFragment {

    public Context context;
    public final String TAG = "H5CommonFragment";
    public HoriScrollWebView webView;
    public String url;
    public RelativeLayout rootLayout;
    /**
     * Cleared once the URL has been loaded. Both onCreateView and setUserVisibleHint check it, so
     * the page loads once, from whichever runs first while the tab is visible.
     */
    public boolean firstLoad = true;
    /**
     * Set by the error callbacks when the main page fails. onPageFinished reads it to keep the
     * error layout shown, then resets it for the next load.
     */
    public boolean loadFailed = false;
    public RelativeLayout progressLayout;
    public LinearLayout errorLayout;
    public TextView reloadButton;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Becomes true on the first page finish or main-page error. Until then the onPause and
     * onResume bridge calls are withheld by every path that sends them.
     */
    public boolean ready = false;
    /**
     * Compared with the tab name of SelectMainTabEventEntity and sent as sub_tab_name in the tab
     * exposure stat. It may still be null when that stat is sent.
     */
    public String subTabName;
    public boolean paused;

    /**
     * Mirrors the last setUserVisibleHint value. It gates the first load, the lifecycle forwarding
     * and the pause and resume bridge calls.
     */
    public boolean isUserVisible;

    /**
     * Builds a full-screen white frame with a centred grey hint, without any layout resource, for
     * when inflating the web layout throws. The padding is 24dp in pixels: at density 3.0 that is
     * 72px on each side.
     */
    public final View createFallbackView(LayoutInflater inflater, @Nullable ViewGroup container) {
        Context context = inflater.getContext();
        FrameLayout fallbackRoot = new FrameLayout(context);
        fallbackRoot.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fallbackRoot.setBackgroundColor(0xFFFFFFFF);

        TextView hint = new TextView(context);
        hint.setText("网页组件暂时不可用，请检查系统 WebView 或 Chrome 是否被禁用/正在更新，稍后再试");
        hint.setTextColor(0xFFA2A7B2);
        hint.setTextSize(14);
        hint.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        hint.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.gravity = Gravity.CENTER;
        fallbackRoot.addView(hint, hintParams);
        return fallbackRoot;
    }

    /**
     * Passes the JSON as a string to the page's onNotification bridge handler, and the callback
     * only logs. webView must be non-null when this runs.
     */
    public final void sendNotification(final JSONObject msg) {
        webView.callHandler("onNotification", msg.toString(), new OnBridgeCallback() {
           @Override
           public void onCallBack(String data) {
               LogUtil.log(TAG, "H5CommonFragment onNotification: " + msg);
           }
        });
    }

    /**
     * Page properties for analytics hold only the current URL. If put throws, the exception is
     * logged and an empty object is returned.
     */
    @Override
    public JSONObject getPageProperties() {
        JSONObject params = new JSONObject();
        try {
            params.put("url", url);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return params;
    }

    /**
     * The URL travels in the arguments bundle under "url", which onCreateView reads back. The
     * framework keeps the arguments when it recreates the fragment.
     */
    public static H5CommonFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        H5CommonFragment fragment = new H5CommonFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stops loading and removes the JS interface before clearing cache and history. The view is
     * detached from rootLayout before destroy. Any throw is logged, and the finally block nulls
     * the field either way, so the null checks in later event handlers skip it.
     */
    public void destroyWebView() {
        if (this.webView == null) return;
        try {
            this.webView.stopLoading();
            this.webView.removeJavascriptInterface("loadingJs");
            this.webView.clearCache(true);
            this.webView.clearHistory();
            this.webView.setVisibility(View.GONE);
            if (rootLayout != null) {
                rootLayout.removeView(this.webView);
            }
            this.webView.removeAllViews();
            this.webView.destroy();
        } catch (Throwable e) {
            LogUtil.e(e);
        } finally {
            this.webView = null;
        }
    }

    //指定页面名称
    public void setSubTabName(String name) {
        this.subTabName = name;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        try {
            // Inflation is not attached to a parent. If it throws, the fallback view is returned
            // before any field is set or the bus is registered, so later code meets a null webView
            // and an unregistered fragment.
            view = inflater.inflate(R.layout.ppx_common_web, null);
        } catch (Exception e) {
            LogUtil.e(e);
            return createFallbackView(inflater, container);
        }
        // With no arguments the URL is "", so the isStringNotEmpty checks skip every load.
        url = getArguments() == null ? "" : getArguments().getString("url");

        webView = view.findViewById(R.id.web_view);
        // Stops the framework from saving and restoring the web view's own state when the view is
        // recreated.
        webView.setSaveEnabled(false);
        webView.setScrollMode(2);

        rootLayout = view.findViewById(R.id.root);

        errorLayout = view.findViewById(R.id.load_html_failed);
        reloadButton = view.findViewById(R.id.tv_reset_reset);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The reload button reloads the stored URL, not the page the user may have
                // navigated to.
                if (getWebView() != null && ValidationUtils.isStringNotEmpty(getUrl())) {
                    getWebView().loadUrl(getUrl(), true);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Registration comes after webView is assigned, so a sticky NotificationEvent delivered at
        // registration already finds it set.
        EventBus.getDefault().register(this);

        context = getContext();

        // Covers setUserVisibleHint(true) arriving before the view existed, when its own load was
        // skipped because webView was null.
        if (isUserVisible && firstLoad && ValidationUtils.isStringNotEmpty(url) && webView != null) {
            webView.loadUrl(url, true);
            firstLoad = false;
        }

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh reloads the current page. The spinner is stopped in onProgressChanged on
        // the next progress update.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (getWebView() != null) {
                    getWebView().reload(true);
                }
            }
        });
        progressLayout = (RelativeLayout) view.findViewById(R.id.ll_progress);

        webView.setCallback(new DefaultWebView.WebViewCallback() {
            @Override
            public boolean openNativePage(JSONObject params) {
                LogUtil.log(TAG, "openNativePageparam" + params);
                // Every request is handed to the jump handler, and true is returned whatever it
                // does.
                UnifyJumpHandler.INS.jump(getContext(), params, false);
                return true;
            }

            @Override
            public void onNotification(JSONObject msg) {
                // Reposts the page's message on the bus. Every registered instance of this
                // fragment, this one included, receives it in onMessageEvent and sends it to its
                // own page.
                EventBus.getDefault().post(new NotificationEvent(msg));
            }

            @Override
            public int getStatusBarStyle() {
                // Reports 1 when the status bar is not in light mode, otherwise 0. The matching
                // setter ignores the page.
                return !StatusBarUtil.isStatusBarLightMode(getActivity()) ? 1 : 0;
            }

            @Override
            public void setStatusBarStyle(int type) {
            }

            @Override
            public boolean getStatusBarHidden() {
                // Hidden means the activity window carries FLAG_FULLSCREEN.
                return (  getActivity().getWindow().getAttributes().flags
                        & WindowManager.LayoutParams.FLAG_FULLSCREEN ) != 0;
            }

            @Override
            public void setStatusBarHidden(boolean isHidden) {
            }

            @Override
            public int getLocationStatus() {
                // The stored status is replaced by 4 below API 23, where there are no runtime
                // permissions, or when the top activity holds fine location permission.
                int status = MMKVHelper.INS.getLocationStatus();

                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        || cn.galvivo.utilcode.util.ActivityUtils.getTopActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                    status = 4;
                }

                return status;
            }

            @Override
            public void requestPermission(String permission) {
            }

            @Override
            public void disablePullRefresh(boolean disable) {
                // For example, disable = true turns pull-to-refresh off until the page sends
                // false.
                getRefreshLayout().setEnabled(!disable);
            }

            @Override
            public void onReceivedTitle(String title) {
                LogUtil.log(TAG, "onReceivedTitle， title = " + title);
                // The loading overlay is hidden on the first title received, not on page finish.
                getProgressLayout().setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished() {
                LogUtil.log(TAG, "onPageFinished");

                // After a main-page failure the error layout stays and the flag is reset. Example:
                // a 404 sets loadFailed and shows the error, then onPageFinished keeps it and
                // clears the flag. A later successful reload then finishes with the flag false,
                // hiding the error and showing the web view.
                if (!getLoadFailed()) {
                    getErrorLayout().setVisibility(View.GONE);
                    getWebView().setVisibility(View.VISIBLE);
                }
                setLoadFailed(false);
                setReady(true);
            }

            @Override
            public void onProgressChanged(int newProgress) {

                if (getRefreshLayout() != null && getRefreshLayout().isRefreshing()) {
                    getRefreshLayout().setRefreshing(false);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                String errorUrl;
                // The URL and code fall back to the page URL and -1 when the error is null, and
                // every case is reported.
                if (error != null) {
                    errorUrl = error.getUrl();
                } else {
                    errorUrl = getUrl();
                }
                int errorCode = -1;
                if (error != null) {
                    errorCode = error.getPrimaryError();
                }
                JSONObject paramsT = new JSONObject();
                try {
                    paramsT.put("url", getUrl());
                    paramsT.put("error_url", errorUrl);
                    paramsT.put("code", errorCode);
                    paramsT.put("error", error == null ? "" : error.getCertificate());
                    WebErrorReporter.reportWebViewError("web_view_error", errorCode, paramsT);
                } catch (Exception e) {
                    LogUtil.e(e);
                }

                // Only an exact string match with the page URL shows the error UI. SSL errors on
                // sub-resources, or on a redirected or reformatted URL, are only reported.
                if (errorUrl != null && errorUrl.equals(getUrl())) {
                    setLoadFailed(true);
                    setReady(true);
                    getErrorLayout().setVisibility(View.VISIBLE);
                    getWebView().setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse response) {
                String errorUrl;
                // This follows the SSL path, but the code is the HTTP status and the error text is
                // the reason phrase.
                Uri uri = request != null ? request.getUrl() : null;
                if (uri != null) {
                    errorUrl = uri.toString();
                } else {
                    errorUrl = getUrl();
                }
                int errorCode = -1;
                if (response != null) {
                    errorCode = response.getStatusCode();
                }
                JSONObject paramsT = new JSONObject();
                try {
                    paramsT.put("url", getUrl());
                    paramsT.put("error_url", errorUrl);
                    paramsT.put("code", errorCode);
                    paramsT.put("error", response == null ? "" : response.getReasonPhrase());
                    WebErrorReporter.reportWebViewError("web_view_error", errorCode, paramsT);
                } catch (Exception e) {
                    LogUtil.e(e);
                }

                if (errorUrl != null && errorUrl.equals(getUrl())) {
                    setLoadFailed(true);
                    setReady(true);
                    getErrorLayout().setVisibility(View.VISIBLE);
                    getWebView().setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                String errorUrl;
                Uri uri = request != null ? request.getUrl() : null;
                if (uri != null) {
                    errorUrl = uri.toString();
                } else {
                    errorUrl = getUrl();
                }
                int errorCode = -1;
                if (error != null) {
                    errorCode = error.getErrorCode();
                }
                JSONObject paramsT = new JSONObject();
                try {
                    paramsT.put("url", getUrl());
                    paramsT.put("error_url", errorUrl);
                    paramsT.put("code", errorCode);
                    paramsT.put("error", error == null ? "" : error.getDescription());
                    WebErrorReporter.reportWebViewError("web_view_error", errorCode, paramsT);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                // Unlike the other two handlers, which URL failed does not matter here. The error
                // UI is shown only when no network is available; otherwise the error is only
                // reported.
                if (!NetworkUtil.isNetworkAvailable()) {
                    setLoadFailed(true);
                    setReady(true);
                    getErrorLayout().setVisibility(View.VISIBLE);
                    getWebView().setVisibility(View.GONE);
                }
            }
        });

        // The touch is passed into the web view by hand and true is returned, so the web view
        // handles each touch only once.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getWebView().onTouchEvent(event);
                return true;
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The check is needed because the fallback path in onCreateView returns before
        // registering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        destroyWebView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLifeCycleEvent(AppLifecycleEvent ev) {
        LogUtil.log(TAG, "onLifeCycleEvent: " + ev.lifecycleStatus);

        // Foreground and background changes reach only the visible tab's page. Status 0 sends
        // onForeground and any other value sends onBackground.
        if (!isUserVisible) {
            return;
        }

        if (ev.lifecycleStatus == 0) {
            //回到前台
            webView.callHandler("onForeground", "", null);
        } else {
            //回到后台
            webView.callHandler("onBackground", "", null);
        }
    }

    /**
     * Being sticky, this also receives the last NotificationEvent posted sticky before this
     * fragment registered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotificationEvent event) {
        if (event != null && event.msg != null) {
            this.sendNotification(event.msg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(StopAutoPlayEvent event) {
        // This pauses the page on every stop event once it is ready, whether or not the tab is
        // visible.
        if (webView != null && ready) {
            LogUtil.log("MainHome---", "H5CommonFragment onReceiveEvent onPause");
            webView.callHandler("onPause", "", null);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(SelectMainTabEventEntity event) {
        // Only the page whose subTabName matches the selected tab gets onResume. onTabSelected
        // runs whenever this fragment holds the visible hint, whichever tab was named.
        if (!TextUtils.isEmpty(subTabName) && subTabName.equals(event.getTabName())
            && webView != null && ready) {
            LogUtil.log("MainHome---", "H5CommonFragment onReceiveEvent onResume");
            webView.callHandler("onResume", "", null);
        }

        if (getUserVisibleHint()) {
            onTabSelected();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause reaches the page only for the visible tab after the page is ready.
        this.paused = true;

        LogUtil.log("MainHome---", "H5CommonFragment onResume");
        if (isUserVisible && ready && webView != null) {
            LogUtil.log("MainHome---", "H5CommonFragment webview onResume");
            webView.callHandler("onPause", "", null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.paused = false;
        LogUtil.log("MainHome---", "H5CommonFragment onResume");

        // When visible and ready, both the web view and the page are resumed: the page through the
        // bridge.
        if (isUserVisible && ready && webView != null) {
            LogUtil.log("MainHome---", "H5CommonFragment webview onResume");
            webView.onResume();
            webView.callHandler("onResume", "", null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The flag is set before super, so code reached from the base class already sees the new
        // value.
        this.isUserVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            LogUtil.log("MainHome---", "H5CommonFragment super onResume");
            // This calls the base class onResume, not this class's override, so the page's
            // onResume bridge call comes from the block further down instead.
            super.onResume();
        }

        LogUtil.log(TAG, "setUserVisibleHint, mIsFirstLoad = " + firstLoad + ", isVisibleToUser = " + isVisibleToUser + ", mUrl = " + url + ", mWebView = " + getWebView());

        // The first load happens here when the view exists; otherwise onCreateView does it.
        if (firstLoad && isVisibleToUser && ValidationUtils.isStringNotEmpty(url) && getWebView() != null) {
            getWebView().loadUrl(url, true);
            firstLoad = false;
        }
        //上报统计
        if (isVisibleToUser) {
            // The tab exposure stat is sent on every becoming-visible, with "home" as the tab
            // name.
            StatUtil.trackKeyValueEvent("tab_exp",
                    new KeyValueEvent("tab_name", "home"),
                    new KeyValueEvent("sub_tab_name", subTabName));
        }

        // Visibility changes reach the page only once it is ready. Before the first finish or
        // error, hiding or showing the tab sends nothing.
        if (this.webView != null && ready) {
            if (isVisibleToUser) {
                LogUtil.log("MainHome---", "H5CommonFragment setUserVisibleHint onResume");
                this.webView.callHandler("onResume", "", null);
            } else {
                LogUtil.log("MainHome---", "H5CommonFragment setUserVisibleHint onPause");
                this.webView.callHandler("onPause", "", null);
            }
        }
    }

    /**
     * The anonymous callbacks read fields through these accessors at call time, so after
     * destroyWebView getWebView returns null.
     */
    private HoriScrollWebView getWebView() {
        return webView;
    }

    private String getUrl() {
        return url;
    }

    private boolean getLoadFailed() {
        return loadFailed;
    }

    private boolean setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
        return this.loadFailed;
    }

    private boolean setReady(boolean ready) {
        this.ready = ready;
        return this.ready;
    }

    private LinearLayout getErrorLayout() {
        return errorLayout;
    }

    private RelativeLayout getProgressLayout() {
        return progressLayout;
    }

    private SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }
}
