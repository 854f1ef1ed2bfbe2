/*
 * Shows a full-screen splash ad in one container and then closes itself with a zoom transition. On
 * creation it registers itself as the listener on the shared SplashAdManager and gets or creates
 * the ad for the configured placement. A ready ad is shown at once; otherwise the ad is loaded and
 * a load callback decides. Load failure, load timeout, dismissal, a rapid triple tap on the
 * container and a 3 s timer all end in finishWithTransition, which detaches this page from the
 * manager. Each step is reported as an analytics event through trackEvent.
 */
package cn.galvivo.modules.main.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import analytics2.StatUtil;

import app.ad.SplashAdManager;
import app.config.AppConfig;
import app.config.SplashSettings;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.ActivityUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import network.RetrofitProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the splash ad listener so the ad SDK calls back into this page; the same listener is
 * handed to SplashAdManager in loadSplashAd and cleared again on exit.
 */
public class SplashAdActivity extends BaseActivity implements ATSplashExListener {

    /**
     * Host view for the ad; it also receives the taps that let the user leave early.
     */
    private FrameLayout adContainer;
    private ATSplashAd splashAd;
    /**
     * Set only in onAdShow; the 3 s timer reads it to decide whether to leave.
     */
    private boolean adShown = false;
    /**
     * Ad details stored by onAdShow; while this is null, the exit events carry neither placement
     * id nor ad data.
     */
    private ATAdInfo adInfo;

    /**
     * Gaps in ms between the last three taps on the container. Both start at 500, above the 300 ms
     * limit, so a single or double tap can never trigger the exit.
     */
    private long previousInterval = 500, clickInterval = 500;
    /**
     * Time of the previous tap; starting at 0 makes the first gap equal to the whole current clock
     * value, far above the limit.
     */
    private long lastClickTime = 0;
    /**
     * Kept so the delayed exit can be removed from the shared UI handler on exit or destroy.
     */
    private Runnable exitTimeout;

    /**
     * Asks SplashAdManager to preload an ad for the configured placement, with the same
     * screen-size and click-confirm options that loadSplashAd passes.
     */
    public static void preloadAd(Context context) {
        Map<String, Object> localMap = new HashMap();
        localMap.put("key_width", AppUtil.getScreenWidth(context.getApplicationContext()));
        localMap.put("key_height", AppUtil.getScreenHeight(context.getApplicationContext()));
        localMap.put("ad_click_confirm_status", true);

        // The configured fetch timeout is multiplied by 1000 before it is passed on, so a setting
        // of 5 becomes 5000.
        SplashAdManager.getInstance().preloadAd(context,
                SplashSettings.getInstance().splashSettings.placement_id,
                localMap,
                SplashSettings.getInstance().splashSettings.ad_fetch_timeout * 1000);
    }

    /**
     * The context must be an Activity, because it is cast and stored on the manager before the
     * page starts; any other context throws ClassCastException. A context that is no longer alive
     * is ignored before the cast.
     */
    public static void showActivity(Context context){
        LogUtil.i("SplashAdActivity", "showActivity");
        if (!ActivityUtils.isContextAlive(context)) {
            return;
        }
        Intent launcherIntent = new Intent(context, SplashAdActivity.class);
        SplashAdManager.getInstance().setActivity((Activity) context);
        context.startActivity(launcherIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_front_ad);

        adContainer = this.findViewById(R.id.ad_container);
        adContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();  // 连续两次点击的时间间隔
                // Shifts the window: previousInterval takes the older gap and clickInterval the
                // newest one.
                previousInterval = clickInterval;
                clickInterval = currentTime - lastClickTime;
                lastClickTime = currentTime;

                // Taps at 1000, 1200 and 1400 ms leave both gaps at 200, so the third tap exits. A
                // gap of 300 or more on either side prevents the exit until two more quick taps
                // follow.
                if (clickInterval < 300 && previousInterval < 300) {
                    finishWithTransition();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        RetrofitProvider.instance.ensureInitialized();
        // loadSplashAd registers this page as the manager's listener, so load results arrive in
        // onAdLoaded, onNoAdError or onAdLoadTimeout.
        splashAd = loadSplashAd(adContainer, SplashSettings.getInstance().splashSettings.ad_fetch_timeout * 1000);
        if (splashAd != null) {
            splashAd.entryAdScenario(SplashSettings.getInstance().splashSettings.scene_id);
            // A ready ad is shown immediately; otherwise loading starts and the load callbacks
            // choose between showing and leaving.
            if (splashAd.isAdReady()) {
                showSplashAd();
            } else {
                splashAd.loadAd();
            }
            // A 3 s safety net: if onAdShow hasn't fired by then, leave. It is removed once the
            // page exits or is destroyed.
            MyApplication.getUiHandler().postDelayed(exitTimeout = new Runnable() {
                @Override
                public void run() {
                    if (!adShown) {
                        finishWithTransition();
                    }
                }
            }, 3000);
        } else {
            LogUtil.i("SplashAdActivity", "mAtSplashAd is null");
            // Without an ad object there is nothing to wait for, so the page leaves at once and no
            // timer is posted.
            finishWithTransition();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode /*固定键码，判断按下的是那个键*/, KeyEvent event /*按键事件对象(KeyEvent)，描述事件的信息*/) { /*若判断的是返回键，则不回调OnKeyDown函数 */
        // The back key is consumed, so the user cannot leave the splash with it; every other key
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared exit path. It can run more than once (a triple tap plus a callback), and each run logs
     * both events again. When no ad was shown, the events are sent without a placement id.
     */
    public void finishWithTransition() {
        if(adInfo != null)
            trackEvent("splash_ad_finish",
                    SplashSettings.getInstance().splashSettings.placement_id,
                    adInfo,
                    null);
        else
            trackEvent("splash_ad_finish",
                    null,
                    null,
                    null);
        // Removing the pending timer stops it from running a second exit after this one.
        if (exitTimeout != null) {
            MyApplication.getUiHandler().removeCallbacks(exitTimeout);
        }
        finish();
        // Called right after finish so the zoom animations replace the default exit transition.
        overridePendingTransition(R.anim.activity_zoom_larger, R.anim.activity_zoom_smaller);
        // Clears the manager's references to this page so that it no longer holds a listener or
        // activity that is finishing.
        SplashAdManager.getInstance().setListener(null);
        SplashAdManager.getInstance().setActivity(null);
        if(adInfo != null)
            trackEvent("splash_ad_home",
                    SplashSettings.getInstance().splashSettings.placement_id,
                    adInfo,
                    null);
        else
            trackEvent("splash_ad_home",
                    null,
                    null,
                    null);
    }


    /**
     * get splashAd for {@link ATSplashAd}
     */
    private ATSplashAd loadSplashAd(ViewGroup container, int fetchTimeout) {
        // Logs the load attempt, registers this page as the manager's listener and returns the
        // manager's ad for the placement. The result may be null, which onCreate treats as having
        // no ad.
        trackEvent("splash_ad_load",
                SplashSettings.getInstance().splashSettings.placement_id,
                null,
                null);

        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();

        Map<String, Object> localMap = new HashMap();
        localMap.put("key_width", AppUtil.getScreenWidth(getApplicationContext()));
        localMap.put("key_height", AppUtil.getScreenHeight(getApplicationContext()));
        localMap.put("ad_click_confirm_status", true);

        SplashAdManager.getInstance().setListener(this);

        return SplashAdManager.getInstance().getOrCreateAd(this,
                SplashSettings.getInstance().splashSettings.placement_id,
                localMap,
                fetchTimeout);
    }

    /**
     * With ad info, the JSON text from its toString is parsed, optionally gets an error key, and
     * placementId is not added. Without ad info, a new object gets placement_id and error only
     * when each is non-null. If the text does not parse, the payload stays null, and null is what
     * reaches StatUtil.
     */
    private void trackEvent(String eventName, String placementId, ATAdInfo atAdInfo, String errorMsg) {
        JSONObject mJsonObject = null;
        if(atAdInfo != null){
            String jsonStr = atAdInfo.toString();
            try{
                mJsonObject = new JSONObject(jsonStr);
                if(errorMsg != null){
                    mJsonObject.put("error", errorMsg);
                }
            }catch (JSONException e) {
                LogUtil.e(e);
            }
        }else{
            mJsonObject = new JSONObject();
            try {
                if(placementId != null){
                    mJsonObject.put("placement_id", placementId);
                }
                if(errorMsg != null){
                    mJsonObject.put("error", errorMsg);
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        StatUtil.trackEvent2(eventName, mJsonObject);
    }

    /**
     * shows the splash ad in the ad container
     */
    private void showSplashAd() {
        // Logged before show is called; the separate success event comes later from onAdShow.
        trackEvent("splash_ad_show",
                SplashSettings.getInstance().splashSettings.placement_id,
                null,
                null);
        if (splashAd != null) {
            splashAd.show(this, adContainer);
        }
    }

    @Override
    public void onAdLoaded(boolean isTimeout) {
        LogUtil.i("SplashAdActivity", "onAdLoaded");
        trackEvent("splash_ad_load_success",
                SplashSettings.getInstance().splashSettings.placement_id,
                null,
                null);
        SplashAdManager.getInstance().setLoadTime(System.currentTimeMillis());
        if (splashAd != null) {
            // Enters the scenario before the ready check, as onCreate does for an ad that is
            // already ready.
            splashAd.entryAdScenario(SplashSettings.getInstance().splashSettings.scene_id);
        }
        // Only a ready ad that loaded in time is shown. A timed-out load, a missing ad or an ad
        // that is not ready exits; for example, isTimeout true exits even when isAdReady is true.
        if (isTimeout || splashAd == null || !splashAd.isAdReady()) {
            finishWithTransition();
        } else {
            showSplashAd();
        }
    }

    @Override
    public void onNoAdError(AdError adError) {
        String mErrorMsg = null;
        // A null error leaves the message null, so the payload gets no error key.
        if(adError != null)
            mErrorMsg = adError.getFullErrorInfo();
        LogUtil.i("SplashAdActivity", "onNoAdError: " + mErrorMsg);
        trackEvent("splash_ad_load_fail",
                SplashSettings.getInstance().splashSettings.placement_id,
                null,
                mErrorMsg);
        finishWithTransition();
    }

    @Override
    public void onAdShow(ATAdInfo atAdInfo) {
        LogUtil.i("SplashAdActivity", "onAdShow");
        // From here on, the 3 s timer no longer exits, and the exit events include this ad's info.
        adShown = true;
        adInfo = atAdInfo;
        trackEvent("splash_ad_show_success",
                SplashSettings.getInstance().splashSettings.placement_id,
                atAdInfo,
                null);
    }

    @Override
    public void onAdClick(ATAdInfo atAdInfo) {
        LogUtil.i("SplashAdActivity", "onAdClick");
        trackEvent("splash_ad_click",
                SplashSettings.getInstance().splashSettings.placement_id,
                atAdInfo,
                null);
    }

    @Override
    public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
        LogUtil.i("SplashAdActivity", "onAdDismiss");
        // Dismiss type 99 is logged as a show failure with a fixed error text; every other dismiss
        // is logged as a close.
        if(atSplashAdExtraInfo != null && atSplashAdExtraInfo.getDismissType() == 99){
            trackEvent("splash_ad_show_fail",
                    SplashSettings.getInstance().splashSettings.placement_id,
                    atAdInfo,
                    "code:[ 0 ]desc:[ ad show failed ]platformCode:[ 0 ]platformMSG:[ ad show failed ]");
        }else{
            trackEvent("splash_ad_close",
                    SplashSettings.getInstance().splashSettings.placement_id,
                    atAdInfo,
                    null);
        }

        // Same options as preloadAd and loadSplashAd.
        Map<String, Object> localMap = new HashMap();
        localMap.put("key_width", AppUtil.getScreenWidth(getApplicationContext()));
        localMap.put("key_height", AppUtil.getScreenHeight(getApplicationContext()));
        localMap.put("ad_click_confirm_status", true);
        // The listener is cleared first, so the preload below starts with no page registered.
        SplashAdManager.getInstance().setListener(null);
        // The next ad is preloaded only while the manager still holds the activity that
        // showActivity stored, and that reference is then cleared. Once it has been cleared, here
        // or by finishWithTransition, no preload happens.
        if (SplashAdManager.getInstance().getActivity() != null) {
            SplashAdManager.getInstance().preloadAd(
                    SplashAdManager.getInstance().getActivity(),
                    SplashSettings.getInstance().splashSettings.placement_id,
                    localMap,
                    SplashSettings.getInstance().splashSettings.ad_fetch_timeout * 1000);
            SplashAdManager.getInstance().setActivity(null);
        }
        finishWithTransition();
    }

    @Override
    public void onAdLoadTimeout() {
        LogUtil.i("SplashAdActivity", "onAdLoadTimeout");
        // The toast appears only when stats are enabled in AppConfig; the event is logged either
        // way.
        if (AppConfig.enableStats) {
            ToastUtils2.showShortToast("SplashAdActivity onAdLoadTimeout");
        }
        trackEvent("splash_ad_load_fail",
                SplashSettings.getInstance().splashSettings.placement_id,
                null,
                "onAdLoadTimeout");
        finishWithTransition();
    }

    @Override
    public void onSplashAdReward(ATAdInfo atAdInfo) {
    }

    @Override
    public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean b) {
        // Every deeplink callback is logged as a jump, whatever its boolean result.
        trackEvent("splash_ad_jump",
                SplashSettings.getInstance().splashSettings.placement_id,
                atAdInfo,
                null);
    }

    @Override
    public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers a destroy that did not go through finishWithTransition, so the timer cannot run
        // after the page is gone.
        if (exitTimeout != null) {
            MyApplication.getUiHandler().removeCallbacks(exitTimeout);
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        // Returns the ad to the manager and detaches its listener; the field is then nulled so
        // that later calls such as showSplashAd skip it.
        if (splashAd != null) {
            SplashAdManager.getInstance().removeAd(splashAd);
            splashAd.setAdListener(null);
            splashAd = null;
        }
    }

}
