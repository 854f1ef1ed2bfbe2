/*
 * Sets up the process on start: fonts, crash reporting (ACRA, CrashHandler, Bugly), foreground
 * tracking, screen metrics, storage paths, WeChat registration and stats. Startup work and
 * consent-gated setup then run only in the process named cn.galvivo. The static fields behind the
 * getters stay null or zero until onCreate has assigned them. restartApp relaunches StartActivity
 * in a fresh task. exitApp can schedule a relaunch, then finishes every tracked activity and kills
 * the process. BaseActivity calls restartApp and then exitApp.
 */
package cn.galvivo.application;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import androidx.multidex.MultiDexApplication;

import analytics2.StatUtil;
import app.util2.AppContext;
import cn.galvivo.R;
import cn.galvivo.av.presenters.AvHelper;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.handler.StartupHandler;
import cn.galvivo.modules.main.ui.activity.StartActivity;
import cn.galvivo.util.AppInfoUtil;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.crash.CrashReportSenderfactory;
import cn.galvivo.util.stats.AppForegroundTracker;

import com.baidu.mobstat.StatService;
import com.galmelix.zhang.gles20.utils.RenderConst;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.util.List;

import org.acra.ACRA;
import privacy.PrivacyConsent;
import app.im.ImSdkManager;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.ReportSenderFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MyApplication extends MultiDexApplication implements AppForegroundTracker.AppStateListener {

    private static Context appContext;
    private static Rect screenRect;
    private static float density;
    private static float scaledDensity;
    public static boolean enabled = true;
    public static Typeface defaultTypeface = null;
    public static boolean initialized = false;

    private static Handler mainHandler;

    /**
     * This application, set first thing in onCreate.
     */
    public static MyApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other step, so getInstance is non-null for the rest of onCreate.
        sInstance = this;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/mydefaultfont.TTF")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // A generic array cannot be created directly, so a raw Class[] is assigned through an
        // unchecked conversion.
        Class<? extends ReportSenderFactory>[] reportSenderFactories = new Class[]{CrashReportSenderfactory.class};
        // A configuration error only prints a stack trace, and startup continues.
        try {
            ACRA.init(this, new ConfigurationBuilder(this)
                    .setReportSenderFactoryClasses(reportSenderFactories)
                    .build());
        } catch (ACRAConfigurationException e) {
            e.printStackTrace();
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        // Foreground and background changes are forwarded to StatUtil through
        // onStatsForeground and onStatsBackground.
        AppForegroundTracker.getInstance(this).registerListener((AppForegroundTracker.AppStateListener) this);
        // getAppContext, getStringById and restartApp depend on this value.
        appContext = getApplicationContext();
        ActManager.INS.onAppStart();

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Stores the portrait size whatever the current orientation. Example: 1920x1080 in
        // landscape becomes a 1080x1920 rect, so width() is always the shorter side.
        if (width > height) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        screenRect = new Rect(0, 0, width, height);
        density = getResources().getDisplayMetrics().density;
        scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // Application.onCreate runs on the main thread, so this handler is bound to the main
        // looper.
        mainHandler = new Handler();
        AppContext.INSTANCE.setApplication(this);
        AppContext.INSTANCE.initMainHandler(mainHandler);

        String deviceId = MyPreference.INSTANCE.getDeviceId();
        // Uses the stored device id and falls back to ANDROID_ID only when the stored id is empty.
        PathConsts.udid = CollectionUtil.isEmpty(deviceId) ? Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID) : deviceId;
        // The gles and download paths end with "/", but CACHE_PATH does not.
        RenderConst.glesDir = getExternalFilesDir("gles").getAbsolutePath() + "/";
        PathConsts.downloadPath = getExternalFilesDir("download").getAbsolutePath() + "/";
        PathConsts.CACHE_PATH = getExternalFilesDir("cache").getAbsolutePath();
        // The app's storage folders (app.config.AppConfig.externalDir and those under it).
        app.config.AppConfig.initStoragePaths(this);

        // 微信SDK
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // Registers under the same id that createWXAPI was given.
        api.registerApp("YOUR_WX_APP_ID");

        StatService.setAppChannel(AppInfoUtil.getChannel());
        com.tencent.stat.StatService.trackCustomEvent(this, "onCreate", "");
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        // Must follow the udid assignment above, so Bugly and ACRA reports carry the same id.
        CrashReport.putUserData(this, "udid", PathConsts.udid);
        ACRA.getErrorReporter().putCustomData("udid", PathConsts.udid);
        AvHelper.init(appContext);

        // Application.onCreate runs in every process of the app. Startup work starts only in the
        // process named cn.galvivo; the stats (StatUtil) start from StartActivity once the policy
        // is agreed (DataStatConfigProvider.initialize).
        String pkName = getProcessName(this, android.os.Process.myPid());
        // Any other process, or an unknown name (null), skips this block.
        if (pkName != null && pkName.equals("cn.galvivo")) {
            StartupHandler.init();
            // Agreed on an earlier start: what waits for the agreement starts now.
            if (PrivacyConsent.getInstance().isAgreed()) {
                // Consent saved in an earlier run starts the IM SDK here without asking again.
                initAfterAgreePolicy();
            }
        }
        // The same font file as the Calligraphy default, exposed for code that sets typefaces
        // directly.
        defaultTypeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/mydefaultfont.TTF");
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getStringById(int id) {
        return appContext.getResources().getText(id).toString();
    }

    public static String getResString(int id) {
        return getStringById(id);
    }

    /** Same as getStringById. */
    public static String getToString(int id) {
        return getStringById(id);
    }

    /** Same as getStringById. */
    public static String getResourceString(int id) {
        return getStringById(id);
    }

    public static void restartApp() {
        Context context = getAppContext();
        Intent i = new Intent(context, StartActivity.class);
        // NEW_TASK is needed when starting from the application context. CLEAR_TASK removes the
        // existing task's activities, so StartActivity becomes the only one.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }

    public static void exitApp() {
        Context context = getAppContext();
        // When skipRestart is set, the process just dies with no relaunch scheduled.
        if (!PathConsts.skipRestart) {
            Intent intent = new Intent(context, StartActivity.class);
            PendingIntent restartIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake the device: the intent fires at wall-clock time now+1200 ms, or at
            // the next wake if the device is asleep.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1200, restartIntent); // 1.2秒后重启应用
        }
        // Activities are finished before the kill. killProcess ends this process, so nothing after
        // it runs.
        ActManager.INS.finishAllAct();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // The older live dialogs' names for the application and the screen's width
    public static MyApplication getInstance() {
        return sInstance;
    }

    public int width() {
        return getScreenRect().width();
    }

    /** The live and KTV rooms' name for getScreenRect. */
    public static Rect getScreenSize() {
        return getScreenRect();
    }

    public static Rect getScreenRect() {
        return screenRect;
    }

    public static float getDensity() {
        return density;
    }

    public static float getScaledDensity() {
        return scaledDensity;
    }

    /**
     * Reads the status_bar_height id through reflection on the platform's internal resources. Any
     * failure along the way is printed and returns 0.
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object dimens = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            dimens = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(dimens).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }



    /**
     * getMainHandler, getUiHandler and getHandler all return this same handler, which is null
     * before onCreate.
     */
    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * The main-thread handler, as getMainHandler.
     */
    public static Handler getUiHandler() {
        return mainHandler;
    }

    public static Handler getHandler() {
        return mainHandler;
    }

    /**
     * Set-up that may run only once the user has agreed to the privacy policy: records the
     * consent and starts the IM SDK (ImSdkManager). Safe to call more than once.
     */
    public void initAfterAgreePolicy() {
        // Consent is recorded first. The isInitialized check keeps repeat calls from starting the
        // IM SDK twice.
        PrivacyConsent.getInstance().setAgreed(true);
        if (!ImSdkManager.isInitialized()) {
            ImSdkManager.init(this);
        }
    }

    @Override
    public void onStatsForeground() {
        StatUtil.onAppForeground();
    }

    @Override
    public void onStatsBackground() {
        StatUtil.onAppBackground();
    }

    /**
     * Linear scan of the running processes. Returns null when the system gives no list or no entry
     * matches pid.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }
}
