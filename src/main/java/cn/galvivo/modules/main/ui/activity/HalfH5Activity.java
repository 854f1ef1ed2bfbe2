/*
 * Shows a web page inside a dialog-styled activity, loading the URL from the launching intent on
 * the first onResume. A DefaultWebView callback reports each load error and then either finishes
 * the activity or swaps the web view for an error layout, using the shared flags loadFailed and
 * finished. Native code talks to the page through named bridge handlers (functionInJs,
 * onNotification, getMenuList, onClickMenu, onPause, onResume, onForeground, onBackground).
 * EventBus subscribers turn login, lifecycle, notification, gift and photo-upload events into
 * bridge calls or a reload.
 */
package cn.galvivo.modules.main.ui.activity;

import app.analytics.WebErrorReporter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.config.AppConfig;

import popup.PopItem;

import cn.galvivo.DialogActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.bean.eventbus.SelectPhotoEvent;
import cn.galvivo.bean.eventbus.VideoSendGiftEvent;
import cn.galvivo.modules.live_trtc.event.EventAudienceReceiveLiveFinish;
import cn.galvivo.modules.main.ui.views.H5TopBar;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.MMKVHelper;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.dialog.BottomPopDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.ui.view.webview.DefaultWebView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ActivityUtils;
import cn.galvivo.utilcode.util.StatusBarUtil;
import cn.galvivo.utils.event.AppLifecycleEvent;
import cn.galvivo.utils.event.LoginEvent;
import cn.galvivo.utils.event.NotificationEvent;

import app.util2.AppContext;
import app.util2.LogUtils2;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;

import forwardP2.WindowUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The top-bar buttons, refresh link and history navigation all go through onClick and
 * onBackPressed, so back handling is shared between the hardware key and the on-screen back icon.
 */
public class HalfH5Activity extends DialogActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate and written by the six-argument showActivity; both sides
     * must use these constants.
     */
    public static final String URL = "url";
    public static final String SHOWTOPBAR = "show_topbar";
    public static final String TRANSPARENT = "transparent";
    public static final String ERROR_FINISH = "error_finish";

    /**
     * Starting URL from the intent; it is the page that refresh reloads, and error callbacks
     * compare failing URLs against it rather than against the page currently shown.
     */
    public String url;
    public H5TopBar h5TopBar;
    public LinearLayout errorLayout;
    public TopBar topBar;
    public DefaultWebView webView;
    /**
     * Set on the first onResume, even if url is null, so later resumes only resume the web view
     * instead of reloading.
     */
    public boolean urlLoaded = false;
    /**
     * Set by the finish override so that repeated error callbacks show the failure toast and call
     * finish only once.
     */
    public boolean finished = false;
    public boolean isTransparent = false;
    public boolean finishOnError = false;
    /**
     * Set by an error callback and cleared at the end of every onPageFinished, so an error hides
     * the page only for the load in which it happened.
     */
    public boolean loadFailed = false;
    /**
     * Toggled by the page through setGestureBackEnable; when false, back does nothing once the web
     * history is empty.
     */
    public boolean gestureBackEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_half_h5);

        // SHOWTOPBAR defaults to true and the other flags to false, so a bare intent with only a
        // URL gets a visible top bar and an error layout.
        url = getIntent().getStringExtra(URL);
        isTransparent = getIntent().getBooleanExtra(TRANSPARENT, false);
        finishOnError = getIntent().getBooleanExtra(ERROR_FINISH, false);
        h5TopBar = (H5TopBar) findViewById(R.id.h5_top_bar);
        h5TopBar.setVisibility(getIntent().getBooleanExtra(SHOWTOPBAR, true) ? View.VISIBLE : View.GONE);
        topBar = (TopBar) findViewById(R.id.top_bar);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);

        findViewById(R.id.refresh_text_view).setOnClickListener(this);
        findViewById(R.id.back_image_view).setOnClickListener(this);
        findViewById(R.id.close_text_view).setOnClickListener(this);
        findViewById(R.id.share_text_view).setOnClickListener(this);
        findViewById(R.id.more_text_view).setOnClickListener(this);

        webView = (DefaultWebView) findViewById(R.id.web_view);
        if (isTransparent) {
            // Color 0 is fully transparent, letting whatever lies behind this dialog-style
            // activity show through the page.
            webView.setBackgroundColor(0);
        }
        // The callback below is how the web view reports load progress and errors, and how the
        // page reads and changes status bar, back-gesture and location state.
        webView.setCallback(new DefaultWebView.WebViewCallback() {
            public void onPageStarted(String url) {

            }

            @Override
            public void onPageFinished() {
                // Only a load with no error reported restores the web view; the fallback topBar is
                // hidden because h5TopBar or the page itself takes over.
                if (!loadFailed) {
                    errorLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    topBar.setVisibility(View.GONE);
                }
                // Reset after every finished load, so a failed load followed by a successful
                // refresh shows the page again.
                loadFailed = false;
            }

            @Override
            public void onReceivedTitle(String title) {
                h5TopBar.setTitle(title);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Uri uri = null;
                if (request != null) {
                    uri = request.getUrl();
                }
                // Falls back to the starting URL when no request is given, so the report always
                // has an error_url.
                String url = uri != null ? uri.toString() : HalfH5Activity.this.url;
                // -1 marks a missing error object; with error null the report carries code -1 and
                // an empty description.
                int code = -1;
                if (error != null) {
                    code = error.getErrorCode();
                }
                JSONObject props = new JSONObject();
                try {
                    props.put("url", HalfH5Activity.this.url);
                    props.put("error_url", url);
                    props.put("code", code);
                    props.put("error", error != null ? error.getDescription() : "");
                    WebErrorReporter.report("web_view_error", code, props);
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
                // Unlike the HTTP and SSL handlers, this one does not compare URLs: with no
                // network any failing request, including a sub-resource, hides the page or
                // finishes the activity.
                if (!NetworkUtil.isNetworkAvailable()) {
                    if (finishOnError) {
                        loadFailed = true;
                        // finished guards against a second toast and finish when several errors
                        // arrive for one load.
                        if (!finished) {
                            ToastUtil.showToast("网页加载失败，请重试");
                            finish();
                        }
                    } else {
                        loadFailed = true;
                        errorLayout.setVisibility(View.VISIBLE);
                        // Exactly one bar stays visible: if h5TopBar is shown it already offers
                        // back and close, otherwise topBar is shown so the user can still leave
                        // the error screen.
                        if (h5TopBar.getVisibility() == View.VISIBLE) {
                            topBar.setVisibility(View.GONE);
                        }
                        else {
                            topBar.setVisibility(View.VISIBLE);
                        }

                        webView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Uri uri = null;
                if (request != null) {
                    uri = request.getUrl();
                }
                // With a null request the failing URL falls back to the starting URL, so the
                // equality check below treats it as a main-page failure.
                String url = uri != null ? uri.toString() : HalfH5Activity.this.url;
                int code = -1;
                if (errorResponse != null) {
                    code = errorResponse.getStatusCode();
                }
                JSONObject props = new JSONObject();
                try {
                    props.put("url", HalfH5Activity.this.url);
                    props.put("error_url", url);
                    props.put("code", code);
                    props.put("error", errorResponse != null ? errorResponse.getReasonPhrase() : "");
                    WebErrorReporter.report("web_view_error", code, props);
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
                // Only an HTTP error on the starting URL counts; for example a 404 on an image
                // inside the page is reported but leaves the page shown.
                if (url != null && url.equals(HalfH5Activity.this.url)) {
                    if (finishOnError) {
                        loadFailed = true;
                        if (!finished) {
                            ToastUtil.showToast("网页加载失败，请重试");
                            finish();
                        }
                    } else {
                        loadFailed = true;
                        errorLayout.setVisibility(View.VISIBLE);
                        if (h5TopBar.getVisibility() == View.VISIBLE) {
                            topBar.setVisibility(View.GONE);
                        }
                        else {
                            topBar.setVisibility(View.VISIBLE);
                        }

                        webView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onProgressChanged(int progress) {
                h5TopBar.setProgress(progress);
                // At 100 percent a transparent page that failed is closed, since an error layout
                // over a transparent window would be hard to see; this relies on loadFailed still
                // being set, i.e. before onPageFinished clears it.
                if (progress == 100) {
                    if (isTransparent) {
                        if (loadFailed && !finished) {
                            ToastUtil.showToast("网页加载失败，请重试");
                            finish();
                        }
                    }
                }
            }

            @Override
            public int getStatusBarStyle() {
                // Bridge encoding: 0 means light status bar mode and 1 means dark;
                // setStatusBarStyle maps the same values back.
                return StatusBarUtil.isStatusBarLightMode(HalfH5Activity.this) ? 0 : 1;
            }

            @Override
            public void setStatusBarStyle(int style) {
                StatusBarUtil.setStatusBarLightMode(HalfH5Activity.this, style == 0);
            }

            @Override
            public boolean getStatusBarHidden() {
                // Hidden means FLAG_FULLSCREEN is set on the window; any other flags are masked
                // out.
                return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            }

            @Override
            public void setStatusBarHidden(boolean hidden) {
                Window window = getWindow();
                if (hidden) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    // From Android P on, short-edges cutout mode lets the fullscreen layout extend
                    // into a display cutout.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        WindowUtils.setDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                        window.setAttributes(lp);
                    }
                    // Hiding the status bar shrinks h5TopBar to its 48dp base; showing it again
                    // adds the status bar height back.
                    setTopBarHeight(0);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setTopBarHeight(AppUtil.getStatusBarHeight(HalfH5Activity.this));
                }
            }

            @Override
            public int getLocationStatus() {
                // Starts from the stored location status and is overridden only when the
                // permission check succeeds; below Android M permissions are granted at install,
                // so status is 4 there too.
                int status = MMKVHelper.INS.getLocationStatus();
                // A granted location permission always reports status 4
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        || AppContext.INSTANCE.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                    status = 4;
                }
                return status;
            }

            public boolean getGestureBackEnable() {
                return gestureBackEnabled;
            }

            public void setGestureBackEnable(boolean enable) {
                gestureBackEnabled = enable;
            }

            @Override
            public void requestPermission(String permission) {
            }

            @Override
            public void disablePullRefresh(boolean disable) {
                // The half-height page has no pull-to-refresh.
            }

            @Override
            public void onNotification(JSONObject msg) {
                // Posted to every EventBus subscriber, including this activity's own
                // NotificationEvent handler, which passes the message back to the page.
                EventBus.getDefault().post(new NotificationEvent(msg));
            }

            @Override
            public boolean openNativePage(JSONObject json) {
                try {
                    // When the request has a data object, the activity's identity is added to it
                    // before the jump; without one the JSON is passed on unchanged.
                    JSONObject userData = json.optJSONObject("data");
                    if (userData != null) {
                        userData.put("identity", HalfH5Activity.this.getIdentity());
                    }
                } catch (JSONException e) {
                    LogUtil.log("HalfH5Activity", "openNativePage error: " + e);
                }
                UnifyJumpHandler.INS.jump(HalfH5Activity.this, json, false);
                // Always reports the page as handled, even if adding the identity failed.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A null SslError falls back to the starting URL and code -1, so it is then
                // handled as a failure of the main page.
                String url = error != null ? error.getUrl() : HalfH5Activity.this.url;
                int code = error != null ? error.getPrimaryError() : -1;
                JSONObject props = new JSONObject();
                try {
                    props.put("url", HalfH5Activity.this.url);
                    props.put("error_url", url);
                    props.put("code", code);
                    props.put("error", error != null ? error.getCertificate() : "");
                    WebErrorReporter.report("web_view_error", code, props);
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
                if (url != null && url.equals(HalfH5Activity.this.url)) {
                    if (finishOnError) {
                        loadFailed = true;
                        if (!finished) {
                            ToastUtil.showToast("网页加载失败，请重试");
                            finish();
                        }
                    } else {
                        loadFailed = true;
                        errorLayout.setVisibility(View.VISIBLE);
                        if (h5TopBar.getVisibility() == View.VISIBLE) {
                            topBar.setVisibility(View.GONE);
                        }
                        else {
                            topBar.setVisibility(View.VISIBLE);
                        }

                        webView.setVisibility(View.GONE);
                    }
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                // The first DownloadListener argument is the download URL; the remaining user
                // agent, disposition, MIME type and length are not used.
                openDownloadUrl(s);
            }
        });
    }

    /**
     * Height is 48dp plus the given status bar height, e.g. 48dp + 0 when the status bar is
     * hidden; only the layout params are changed.
     */
    public final void setTopBarHeight(int statusBarHeight) {
        if (h5TopBar != null) {
            h5TopBar.getLayoutParams().height = AppUtil.dp2px(48.0F) + statusBarHeight;
        }
    }

    public final void openDownloadUrl(String url) {
        // ACTION_VIEW with the BROWSABLE category lets an app that can handle browsable links,
        // such as a browser, open the download.
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.addCategory(Intent.CATEGORY_BROWSABLE);
        it.setData(Uri.parse(url));
        startActivity(it);
    }

    /**
     * Wraps the call as {"option": option, "data": data} and sends it to the page's functionInJs
     * handler; org.json drops the data key when data is null, and the reply is only logged.
     */
    public final void callFunctionInJs(String option, JSONObject data) {
        if (webView == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("option", option);
            json.put("data", data);
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
        webView.callHandler("functionInJs", json.toString(), new OnBridgeCallback() {
            @Override
            public void onCallBack(String s) {
                LogUtil.log("HalfH5Activity", "functionInJs: " + option);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Web history goes first; after stepping back the close button appears so the user can
        // leave in one tap instead of unwinding the history.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            if (h5TopBar != null) {
                h5TopBar.setCloseVisibility(true);
            }
        }
        else if (gestureBackEnabled){
            super.onBackPressed();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                onBackPressed();
                break;
            case R.id.close_text_view:
                finish();
                break;
            case R.id.share_text_view:
                // Share sends is_share true with no index.
                sendMenuClickEvent(0, true);
                break;
            case R.id.more_text_view:
                showMenu();
                break;
            case R.id.refresh_text_view:
                // Refresh reloads the starting URL, not the page the user navigated to.
                if (url != null) {
                    if (webView != null) {
                        JSHookAop.loadUrl(webView, url);
                        webView.loadUrl(url);
                    }
                }
                break;
            default:
                break;
        }
        // Runs after every branch, so each click is tracked whichever button it was.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Reports one menu choice per dialog; selected stops the later dismiss from also sending -1.
     */
    public class MenuDialogListener implements PopDialog.OnItemClickListener2, DialogInterface.OnDismissListener {
        public boolean selected = false;
        @Override
        public void onItemClick(PopItem popItem) {
            // Keys are the item positions as strings, e.g. items ["A","B"] give keys "0", "1" and
            // the cancel key "-1"; choosing cancel therefore sends index -1 via this path.
            int index = Integer.parseInt(popItem.getKey());
            selected = true;
            sendMenuClickEvent(index, false);
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Dismissed without a choice: report index -1
            if (!selected) {
                sendMenuClickEvent(-1, false);
            }
        }
    }

    public final void showMenu() {
        // Asks the page for its menu; an empty reply shows nothing, and a reply without an "items"
        // array throws JSONException, which is logged and no dialog appears.
        webView.callHandler("getMenuList", "", new OnBridgeCallback() {
            @Override
            public void onCallBack(String s) {
                try {
                    if (ValidationUtils.isStringNotEmpty(s)) {
                        JSONObject params = new JSONObject(s);
                        JSONArray items = params.getJSONArray("items");
                        List<PopItem> strs = new ArrayList<>();
                        for (int i = 0; i < items.length(); ++i) {
                            strs.add(new PopItem("" + i, items.getString(i)));
                        }
                        // A cancel entry is always appended after the page's items.
                        strs.add(new PopItem("-1", MyApplication.getToString(R.string.dialog_cancel)));
                        BottomPopDialog dialog = new BottomPopDialog(HalfH5Activity.this);
                        dialog.setItems(strs);
                        MenuDialogListener listener = new MenuDialogListener();
                        dialog.setOnItemClickListener(listener);
                        dialog.setOnDismissListener(listener);
                        dialog.show();
                    }
                } catch (JSONException e) {
                    LogUtil.logException(e);
                }
            }
        });
    }

    /**
     * Builds {"index": 1, "is_share": false} for a menu choice, or {"is_share": true} for the
     * share button, and sends it to onClickMenu without waiting for a reply.
     */
    public final void sendMenuClickEvent(int index, boolean isShare) {
        JSONObject args = new JSONObject();
        try {
            if (!isShare) {
                args.put("index", index);
            }
            args.put("is_share", isShare);
            webView.callHandler("onClickMenu", args.toString(), null);
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            // The page is told about the pause after the web view itself is paused.
            webView.callHandler("onPause", "", null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume performs the initial load and does not send onResume to the page; later
        // resumes resume the web view and then notify the page.
        if (!urlLoaded) {
            if (webView != null) {
                if (url != null) {
                    // The URL is handed to JSHookAop before the web view loads it.
                    JSHookAop.loadUrl(webView, url);
                    webView.loadUrl(url);
                }
            }
            urlLoaded = true;
        }
        else {
            if (webView != null) {
                webView.onResume();
                webView.callHandler("onResume", "", null);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            try {
                // Released before super.onDestroy; any Throwable is logged so teardown of the
                // activity still completes.
                webView.release();
            } catch (Throwable throwable) {
                LogUtil.logException(throwable);
            }
        }
        super.onDestroy();
    }

    @Override
    public JSONObject getPageProperties() {
        JSONObject params = new JSONObject();
        try {
            // A null url leaves params empty, because org.json removes the key when the value is
            // null.
            params.put("url", url);
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
        return params;
    }


    /**
     * The shorter overloads fill in false for isTransparent and finishOnError and forward the flag
     * they receive.
     */
    public static void showActivity(Context c, String url, boolean showTopBar) {
        showActivity(c, url, showTopBar, false);
    }

    public static void showActivity(Context c, String url, boolean showTopBar, boolean unusedFlag) {
        showActivity(c, url, showTopBar, false, unusedFlag);
    }

    public static void showActivity(Context c, String url, boolean showTopBar, boolean isTransparent, boolean unusedFlag) {
        showActivity(c, url, showTopBar, isTransparent, false, unusedFlag);
    }

    // unusedFlag is accepted but not read
    public static void showActivity(Context c, String url, boolean showTopBar, boolean isTransparent, boolean finishOnError, boolean unusedFlag) {
        // Asks ActivityUtils to finish HalfH5Activity instances before starting the new one; the
        // context c is used only to build the intent.
        ActivityUtils.finishActivity(HalfH5Activity.class);
        Intent intent = new Intent(c, HalfH5Activity.class);
        intent.putExtra(URL, url);
        intent.putExtra(SHOWTOPBAR, showTopBar);
        intent.putExtra(TRANSPARENT, isTransparent);
        intent.putExtra(HalfH5Activity.ERROR_FINISH, finishOnError);
        ActivityUtils.startActivity(intent);
    }

    @Override
    public void finish() {
        // finished is set after super.finish so later error callbacks see the activity as closing
        // and skip their toast and finish.
        super.finish();
        finished = true;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSendGiftEvent videoSendGiftEvent){
        if (webView != null) {
            // Reloads the current page rather than the starting URL.
            webView.reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final SelectPhotoEvent selectEvent){
        // An empty crop path is ignored, so no dialog or upload starts.
        if (ValidationUtils.isStringNotEmpty(selectEvent.imageCropPath)) {
            final CustomProgressDialog progressDialog = AppUtil.showProgressDialog(this,"正在上传图片");
            // Path handling and the upload start off the main thread; every UI change from the
            // callbacks is posted back through the UI handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String externalDir = AppConfig.externalDir;
                    String photoPath = selectEvent.imageCropPath;
                    // Strip the external directory prefix from the cropped image path
                    if (photoPath.contains(externalDir)) {
                        photoPath = selectEvent.imageCropPath.substring(externalDir.length());
                    }
                    // The stripped path is what the page receives as photo_path, e.g. externalDir
                    // "/ext" and crop path "/ext/a.jpg" give "/a.jpg".
                    final String path = photoPath;
                    final UploadFile file = new UploadFile(MyApplication.getToString(R.string.message_upload_photo), photoPath, UploadFile.FILE_TYPE.fmtp);
                    List<UploadFile> files = new ArrayList<>();
                    files.add(file);
                    CloudAdapter.INSTANCE.getSignAndUpload(files, selectEvent.fileStorage, selectEvent.filePlace, new CloudAdapter.UploadCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(final int progress) {
                            MyApplication.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.setProgress(progress);
                                }
                            });
                        }

                        // Failure is handled only in onUploadResult; the progress dialog is not
                        // dismissed here.
                        @Override
                        public void onFail(String msg) {

                        }

                        @Override
                        public void onUploadResult(final boolean success, final UploadFile result) {
                            MyApplication.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject data = new JSONObject();
                                        data.put("photo_path", path);
                                        data.put("photo_etag", file.md5);
                                        data.put("photo_url", file.url);
                                        data.put("storage", file.storage);
                                        // The page is told only on success; the dialog is
                                        // dismissed either way.
                                        if (success) {
                                            callFunctionInJs("photo_upload", data);
                                        }
                                    } catch (JSONException e) {
                                        LogUtil.logException(e);
                                    }
                                    AppUtil.safeDismiss(progressDialog);
                                }
                            });
                            // On failure a second runnable dismisses the dialog again and shows a
                            // failure toast.
                            if(!success){
                                MyApplication.getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtil.safeDismiss(progressDialog);
                                        ToastUtil.show(HalfH5Activity.this.activity, "上传图片失败");
                                    }
                                });
                            }
                        }
                    });
                }
            }).start();

        }
    }

    /**
     * No thread mode is given, so EventBus calls this on the thread that posted the event.
     */
    @Subscribe
    public void onEventAudienceReceiveLiveFinish(EventAudienceReceiveLiveFinish event){
        LogUtil.log("HalfH5Activity","onEventAudienceReceiveLiveFinish,url="+url+",event="+event);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLifeCycleEvent(AppLifecycleEvent e) {
        if (webView == null) {
            return;
        }
        LogUtil.log("HalfH5Activity", "onLifeCycleEvent: " + e.lifecycleStatus);
        // Status 0 means the app came to the foreground
        if (e.lifecycleStatus == 0) {
            webView.callHandler("onForeground", "", null);
        }
        else {
            webView.callHandler("onBackground", "", null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final LoginEvent event) {
        if (event == null) return;

        // The login event's message becomes the option name, and the user fields go in data; when
        // no user is logged in data is an empty object.
        String option = event.getMsg();
        try {
            JSONObject notiBody = new JSONObject();
            User u = ServerHandler.getCurrentUser();
            if (u != null) {
                notiBody.put("id", u.getIdInServer());
                notiBody.put("name", u.getName());
                notiBody.put("icon", u.getIcon());
                notiBody.put("icon_url", u.getIconUrl());
                notiBody.put("vip", u.getVip());
                notiBody.put("atk", u.getAtk());
                notiBody.put("openid", u.getOpenId());
            }
            // The same envelope is sent twice: once to functionInJs and once to onNotification.
            callFunctionInJs(option, notiBody);
            sendOptionNotification(option, notiBody);
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Same {"option", "data"} envelope as callFunctionInJs, sent to the onNotification handler;
     * the reply is only logged.
     */
    public final void sendOptionNotification(String option, JSONObject msg) {
        if (webView == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("option", option);
            json.put("data", msg);
        } catch (JSONException e) {
            LogUtil.logException(e);
        }
        webView.callHandler("onNotification", json.toString(), new OnBridgeCallback() {
            @Override
            public void onCallBack(String vv) {
                LogUtil.log("HalfH5Activity", "onNotification: " + option + ":" + vv);
            }
        });
    }

    /**
     * Sticky, so the last NotificationEvent posted before this activity subscribed is also
     * delivered when it subscribes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final NotificationEvent event) {
        if (event != null && event.msg != null) {
            sendNotificationEvent(event.msg);
        }
    }

    /**
     * Unlike sendOptionNotification, the message is forwarded as-is, without an option wrapper.
     */
    public final void sendNotificationEvent(final JSONObject msg) {
        if (webView == null) {
            return;
        }
        webView.callHandler("onNotification", msg.toString(), new OnBridgeCallback() {
            @Override
            public void onCallBack(String vv) {
                LogUtils2.logWithTag("HalfH5Activity", "onNotification: " + msg);
            }
        });
    }
}
