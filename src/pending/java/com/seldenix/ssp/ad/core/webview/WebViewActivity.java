/*
 * Shows an ad landing page in a WebView configured from intent extras. It wires in the download
 * listener, the confirm-dialog chrome client and the ad web client. Download status changes go to
 * the current request of the session named by the intent. While a session exists, the first
 * onStart logs a landing-page success event. BaseAd.returnedFromLandingPage is set on back press,
 * destroy or close only if the activity resumed after a stop while the web client reported
 * leavingPage as true. The back and close buttons also broadcast a finished action before
 * finish().
 */
package com.seldenix.ssp.ad.core.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.seldenix.ssp.ad.core.base.BaseAd;
import com.seldenix.ssp.ad.core.base.type.DownloadStatus;
import com.seldenix.ssp.ad.core.base.type.WebViewLifeCycle;
import com.seldenix.ssp.ad.core.impl.AdSession;
import com.seldenix.ssp.ad.core.impl.AdSessionManager;
import com.seldenix.ssp.ad.core.log.AdLogEvent;
import com.seldenix.ssp.ad.core.log.AdLogger;
import com.seldenix.ssp.ad.core.log.SDKLogStage;
import com.seldenix.ssp.ad.core.services.NotificationReceiver;
import com.seldenix.ssp.ad.utils.SdkLogger;
import com.seldenix.ssp.ad.v.HeaderUtils;
import com.seldenix.ssp.ad.v.StringChecks;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends Activity {

    private String url;
    private WebView webView;
    private WebViewHolder holder;

    /**
     * With tagCode it decides the X-Requested-With header, which is sent only when this is 0 and
     * tagCode is non-empty; it is also passed to AdWebViewClient.
     */
    private int replaceCode;
    private String tagCode;

    /**
     * 0, also the default when the extra is absent, turns off file and content access; any other
     * value leaves those settings untouched.
     */
    private int closeAccess;

    /**
     * 0, also the default, sets LOAD_NO_CACHE; any other value keeps the WebView's default cache
     * mode.
     */
    private int closeCache;

    private AdWebViewClient webViewClient;
    private JsConfirmChromeClient chromeClient;
    private AppDownloadListener downloadListener;
    private AdSession adSession;
    /**
     * Keeps onStart from logging the landing-page event more than once per instance.
     */
    private boolean logged = false;
    private boolean stopped = false;
    /**
     * True only for a resume that follows an onStop, so the first resume after creation never
     * counts as a return.
     */
    private boolean resumed = false;
    /**
     * Set from the Boolean that the AdWebViewClient callback passes in.
     */
    private boolean leavingPage = false;

    @Override
    public void onBackPressed() {

        // Check if both resumed and leavingPage are true
        if (resumed && leavingPage) {
            BaseAd.returnedFromLandingPage = true;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumed = false;
        leavingPage = false;
        stopped = false;
        if(getIntent() == null) {
            SdkLogger.info("base_onAdShow", "intent is nul, fail to create webView activity");
            // Returns before any content is set; the activity stays open and empty.
            return;
        }
        this.url = getIntent().getStringExtra("adn_sdk_webView_url");
        this.replaceCode = getIntent().getIntExtra("adn_sdk_webView_replaceCode", 0);
        this.tagCode = getIntent().getStringExtra("adn_sdk_webView_tagCode");
        this.closeAccess = getIntent().getIntExtra("adn_sdk_webView_closeAccess", 0);
        this.closeCache = getIntent().getIntExtra("adn_sdk_webView_closeCache", 0);
        // Without a non-empty request id, adSession stays null, which turns off the start log and
        // download status reporting.
        String adRequestID = getIntent().getStringExtra("initiator_ad_request_id");
        if(StringChecks.allNotEmpty(new String[]{adRequestID})){
            adSession = AdSessionManager.getInstance().getSession(adRequestID);
        }
        this.holder = new WebViewHolder(this);
        this.setContentView(holder.rootView);
        this.webView = holder.webView;

        if(webView == null) {
            SdkLogger.info("base_onAdShow", "webView is null, fail to render");
            closeActivity();
            return;
        }

        if (holder.backButton != null) {
            holder.backButton.setOnClickListener(this::onBackClick);
        }

        if (holder.closeButton != null) {
            holder.closeButton.setOnClickListener(this::onCloseClick);
        }

        // Drops these named JavaScript interfaces in case the system WebView registered them, so
        // page scripts cannot reach them.
        this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        this.webView.removeJavascriptInterface("accessibility");
        this.webView.removeJavascriptInterface("accessibilityTraversal");

        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);

        WebSettings settings = webView.getSettings();
        //启用js代码执行
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //开启DOM storage API
        settings.setDomStorageEnabled(true);
        if (this.closeAccess == 0) {
            //关闭该字段用来更好的保护用户数据
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(false);
        }
        //启用或禁止WebView中的缓存，默认开启。
        if (this.closeCache == 0) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // 设置手势缩放
        settings.setSupportZoom(false);
        // 设置控制缩放
        settings.setBuiltInZoomControls(false);
        // 隐藏缩放控件
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        // 设置 Web 视图内容的布局算法
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        // 设置混合模式
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics(); //屏幕相关属性
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int densityDpi = mDisplayMetrics.densityDpi;//显示屏幕像素密度
        // 缩放至屏幕的大小
        if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        this.downloadListener = new AppDownloadListener(this::onDownloadStatus);
        webView.setDownloadListener(downloadListener);

        this.chromeClient = new JsConfirmChromeClient(this);
        webView.setWebChromeClient(chromeClient);

        // The callback's parameter is named className but carries a Boolean, which is stored as
        // leavingPage.
        this.webViewClient = new AdWebViewClient(this, replaceCode, tagCode, adSession, className ->{
            this.leavingPage = (Boolean) className;
        });
        webView.setWebViewClient(webViewClient);

        // Example: tagCode non-empty with replaceCode 0 sends X-Requested-With from HeaderUtils
        // for that tag; any other combination loads without extra headers.
        if (StringChecks.allNotEmpty(new String[]{tagCode}) && replaceCode == 0) {
            Map<String, String> requestHeader = new HashMap<>();
            requestHeader.put("X-Requested-With", HeaderUtils.getRequestedWith(tagCode));
            JSHookAop.loadUrl(webView, this.url, requestHeader);
            webView.loadUrl(url, requestHeader);
        } else {
            JSHookAop.loadUrl(webView, this.url);
            webView.loadUrl(url);
        }
    }


    @Override
    public void onDestroy() {

        // Check if both resumed and leavingPage are true
        if (resumed && leavingPage) {
            BaseAd.returnedFromLandingPage = true;
        }

        super.onDestroy();
    }

    @Override
    @SensorsDataInstrumented
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks a return only after the activity has been stopped at least once.
        if (stopped) {
            resumed = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requires a session; the event also needs a current request, but logged is set either
        // way, so a missing request is never retried.
        if(adSession != null && !logged) {
            WebViewLifeCycle fromState = WebViewLifeCycle.CREATE;
            BaseAd realRequest = adSession.currentRequest;
            if (realRequest != null){
                AdLogEvent event = new AdLogEvent(SDKLogStage.YTAdAdLandingPageSuccessStage, realRequest.adParams, realRequest.getRequestId(), realRequest.getSlotId(), null);
                AdLogger.getInstance().log(event);
            }
            logged = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    @SensorsDataInstrumented
    private void onBackClick(View view) {
        // Back walks the WebView history first and closes the activity only when there is nothing
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            closeActivity();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onCloseClick(View view) {
        closeActivity();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onDownloadStatus(DownloadStatus status, int progress) {
        SdkLogger.info("base_onAdShow", "download status: " + status + ", process: " + progress);
        if(adSession != null) {
            // Passes the callback's progress through with both byte counts set to 0.
            adSession.currentRequest.reportDownloadStatus(status, progress, 0L, 0L);
        }
    }
    private void closeActivity() {
        // Check if both resumed and leavingPage are true
        if (resumed && leavingPage) {
            BaseAd.returnedFromLandingPage = true;
        }
        // Unlike the system back press and onDestroy, this path also broadcasts the finished
        // action through NotificationReceiver.
        NotificationReceiver.broadcast("SA_TARGET_YT_WEB_ACTIVITY_FINISHED");
        finish();
    }

}
