package cn.galvivo.modules.main.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import analytics2.StatUtil;
import api.ApiClient;
import app.config.SplashSettings;
import app.policy.PolicyChecker;
import app.stat.DataStatConfigProvider;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.util.AppInfoUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.SettingPreference;

import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;
import navigation.PushJumpHandler;
import cn.galvivo.cache.AppCache;

/**
 * The launcher. It marks the app as started through here (so other screens don't restart it),
 * shows the launch screen, asks for the privacy agreement on first start, then goes on to the
 * main screen with what a push or a web link handed it.
 */
public class StartActivity extends BaseActivity {

    static final String MAIN_ACTIVITY = "cn.galvivo.ui.activity.MainActivity";
    static final String KEY_CUSTOM_CONTENT = "custom_content";
    static final String KEY_PUSH_START = "isPushStart";

    /** How long the launch screen stays when there is nothing else to show. */
    static final long LAUNCH_SCREEN_MS = 1000;

    /** SettingPreference key: when (ms) the splash settings last came from the server. */
    static final String KEY_SPLASH_FETCHED_AT = "splash_settings_fetched_at";

    private boolean leaving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActManager.setFromStart(true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A launcher tap while the app already runs only brings its task to the front.
        if (!isTaskRoot() && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_start);
        if (MyPreference.INSTANCE.isAgreePolicy()) {
            proceed();
        } else {
            // Agreeing runs MyApplication.initAfterAgreePolicy, then proceed; refusing shows a
            // toast and stays here.
            PolicyChecker.INSTANCE.showPolicyDialog(this, () -> {
                proceed();
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * After the agreement: start the app's stats (once a process; StatUtil reads user, device
     * and consent through DataStatConfigProvider), keep the launch screen up for a moment, then
     * go on.
     */
    void proceed() {
        fetchSplashSettings();
        if (StatUtil.deviceInfoProvider == null) {
            DataStatConfigProvider.getInstance().initialize(AppInfoUtil.getAppVersion(), AppInfoUtil.getChannel());
        }
        MyApplication.getUiHandler().postDelayed(this::goMain, LAUNCH_SCREEN_MS);
    }

    /**
     * Asks the server for the launch-screen settings for this screen's size, in the background,
     * and keeps them (SplashSettings.save), unless the last answer is younger than its
     * fetch_interval. A failed request keeps the stored settings.
     */
    void fetchSplashSettings() {
        SplashSettings settings = SplashSettings.getInstance();
        long now = System.currentTimeMillis();
        long last = SettingPreference.INSTANCE.getAttributeLong(KEY_SPLASH_FETCHED_AT, 0L);
        if (!isSplashFetchDue(now, last, settings.splashSettings.fetch_interval)) {
            return;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ApiClient.getInstance().getApiService().getAdSettings(dm.widthPixels, dm.heightPixels)
                .subscribeOn(Schedulers.io())
                .subscribe(resp -> {
                    if (resp != null && resp.data != null) {
                        settings.save(resp.data);
                        SettingPreference.INSTANCE.setAttributeLong(KEY_SPLASH_FETCHED_AT, now);
                    }
                }, LogUtil::e);
    }

    /**
     * The settings are fetched when none came yet, when fetch_interval seconds have passed since
     * the last answer, or when the clock went back before it.
     */
    static boolean isSplashFetchDue(long nowMs, long lastFetchMs, int fetchIntervalSec) {
        return lastFetchMs <= 0 || nowMs < lastFetchMs || nowMs - lastFetchMs >= fetchIntervalSec * 1000L;
    }

    /**
     * A splash ad is shown when the kept splash settings say ad_show and the privacy policy is
     * agreed (the ad SDK may only run after the agreement).
     */
    static boolean shouldShowSplashAd() {
        return SplashSettings.getInstance().splashSettings.ad_show && MyPreference.INSTANCE.isAgreePolicy();
    }

    /**
     * Starts the main screen with the start's extras: from_start, the push payload and flag, and
     * a web link (the intent's data), with the splash ad page over it when shouldShowSplashAd;
     * that page closes itself. Stays here when the main screen is not in the app.
     */
    void goMain() {
        if (leaving || isFinishing()) {
            return;
        }
        Intent in = getIntent();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), MAIN_ACTIVITY));
        intent.putExtra("from_start", true);
        intent.putExtra(KEY_PUSH_START, in.getBooleanExtra(KEY_PUSH_START, false));
        String content = in.getStringExtra(KEY_CUSTOM_CONTENT);
        if (content == null && AppCache.pushRouter != null) { // a push tapped before the app ran (MyPushMessageReceiver)
            content = AppCache.pushRouter.getContent();
            AppCache.pushRouter = null;
        }
        if (content != null) {
            intent.putExtra(KEY_CUSTOM_CONTENT, content);
        }
        Uri uri = in.getData();
        intent.putExtra("isH5Start", uri != null);
        if (uri != null) {
            intent.putExtra("uri", uri.toString());
        }
        boolean hasMain = getPackageManager().resolveActivity(intent, 0) != null;
        if (hasMain) {
            leaving = true;
            startActivity(intent);
        } else {
            LogUtil.log("StartActivity: no main screen in the app yet, start stays here");
        }
        PushJumpHandler push = new PushJumpHandler();
        push.setPendingContent(content); // a pushed jump (none when empty) opens over the main screen
        push.dispatchPending(this);
        if (shouldShowSplashAd()) {
            SplashAdActivity.showActivity(this);
        }
        if (hasMain) {
            finish();
        }
    }
}
