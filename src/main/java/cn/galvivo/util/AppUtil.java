package cn.galvivo.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.ui.view.CustomProgressDialog;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

/**
 * App-wide helpers.
 */
public class AppUtil {

    /** The instance through which callers reach the instance helpers (AppUtil.INS.x). */
    public static final AppUtil INS = new AppUtil();

    /** Meta-data key in the manifest that holds the push API key. */
    private static final String PUSH_API_KEY = "api_key";

    /**
     * Starts the push service with the API key declared in the manifest meta-data "api_key".
     * Nothing is started when the key is missing.
     */
    public static void startPushWork(Context context) {
        String apiKey = null;
        try {
            android.content.pm.ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                apiKey = info.metaData.getString(PUSH_API_KEY);
            }
        } catch (Exception e) {
            apiKey = null;
        }
        if (apiKey == null || apiKey.length() == 0) {
            return;
        }
        PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY, apiKey);
    }

    /** Shows the dialog unless its activity is finishing or already gone. */
    public static void safeShow(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Context context = dialog.getContext();
        Activity activity = findActivity(context);
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        try {
            dialog.show();
        } catch (RuntimeException e) {
            // The window token may be gone by the time the dialog is shown.
        }
    }

    /** Dismisses the dialog if it is showing; a null dialog or a dead window is ignored. */
    /** Has the media scanner add the file, so it shows in the gallery. */
    public static void requestMediaScan(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void safeDismiss(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (RuntimeException e) {
            // The window may already be detached.
        }
    }

    /** Shows a non-cancelable progress dialog with the message and returns it. */
    public static CustomProgressDialog showProgressDialog(Context activity, String message) {
        CustomProgressDialog dialog = new CustomProgressDialog(activity, message);
        safeShow(dialog);
        return dialog;
    }

    /** A progress dialog with the message, not shown yet (the caller shows it). */
    public static CustomProgressDialog getProgressDialog(Context context, String message) {
        return new CustomProgressDialog(context, message);
    }

    /** A progress bar dialog (0-100) with the message, not shown yet (the story video's cut); back cancels it and tells the callback. */
    public static CustomProgressDialog getHorizontalProgressDialog(Context context, String message, final cn.galvivo.callback.ActionCallback cancelCallback) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, message);
        dialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(d -> {
            if (cancelCallback != null) {
                cancelCallback.call();
            }
        });
        return dialog;
    }

    /** A progress dialog with a title over the message (the old-photo save), not shown yet; the listener is told when it is cancelled. */
    public static CustomProgressDialog getTranslateProgressDialog(Context context, String title, String message, android.content.DialogInterface.OnCancelListener cancelListener) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, message);
        dialog.setTitle(title);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    /** getTranslateProgressDialog without a title. */
    public static CustomProgressDialog getTranslateProgressDialog2(Context context, String message, android.content.DialogInterface.OnCancelListener cancelListener) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, message);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    /** A progress dialog with the message that back and an outside touch close, not shown yet. */
    public static CustomProgressDialog getCancelableProgressDialog(Context context, String message) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, message);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * The one-tap sign-in page's look: under the SDK's own number and button, the other ways in
     * (WeChat, QQ, another number) as the app's views; their taps go to listener and close the page.
     */
    public static ShanYanUIConfig getShanYanUIConfig(ShanYanCustomInterface listener) {
        Context context = MyApplication.getAppContext();
        ShanYanUIConfig.Builder builder = new ShanYanUIConfig.Builder();
        int[] ids = {R.id.shanyan_wechat, R.id.shanyan_qq, R.id.shanyan_other};
        int[] texts = {R.string.shanyan_wechat, R.string.shanyan_qq, R.string.shanyan_other};
        for (int i = 0; i < ids.length; i++) {
            TextView view = new TextView(context);
            view.setId(ids[i]);
            view.setText(texts[i]);
            builder.addCustomView(view, true, false, listener);
        }
        return builder.build();
    }

    /** Opens the app's page in the market app, if one is installed. */
    public static void appComment(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No market app on this device: nothing to open.
        }
    }

    /** Pixels in dp at the screen's density (the template preview logs its pager's width so). */
    public static int px2dp(int px) {
        return Math.round(px / MyApplication.getDensity());
    }

    /** dp to pixels on this screen, rounded to the nearest pixel. */
    /** The remote key of a photo to upload ("photos/<deviceId>/<uuid>.jpg"), as the bug report makes it. */
    public static String getPhotoUploadPath() {
        return cn.galvivo.module_reportbug.activity.JiraReportActivity.getPhotoUploadPath();
    }

    /** The remote key of a video to upload ("videos/<deviceId>/<uuid>.mp4"), as the bug report makes it. */
    public static String getVideoUploadPath() {
        return cn.galvivo.module_reportbug.activity.JiraReportActivity.getVideoUploadPath();
    }

    public static int dp2px(float dp) {
        return Math.round(dp * MyApplication.getDensity());
    }

    /** dp2px for a whole number of dp (the live room's Kotlin callers pass Ints). */
    public static int dp2px(int dp) {
        return dp2px((float) dp);
    }

    /** dp to pixels on this screen, unrounded. */
    public static float dp2pxFloat(float dp) {
        return dp * MyApplication.getDensity();
    }

    /** Keeps the main tab bar the server configured (its JSON) for the main screen to read. */
    public static void loadNavigation(String json) {
        MyPreference.INSTANCE.setAttributeString("main_tabbar", json);
    }

    /** Width of the screen in pixels, as the context's display metrics give it. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Whether the system lets this app post notifications. */
    public static boolean isNotificationEnabled(Context context) {
        return androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Whether the open-notification tip may show today: it was not closed on this day. */
    public static boolean isNeedNotifyUser() {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        return !today.equals(MyPreference.INSTANCE.getAttributeString("last_notify_day", ""));
    }

    /** Keeps today as the day the open-notification tip was closed. */
    public static void saveLastNotify() {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        MyPreference.INSTANCE.setAttributeString("last_notify_day", today);
    }

    /** The status bar's height in pixels, as MyApplication.getStatusBarHeight gives it. */
    public static int getStatusBarHeight(Context context) {
        return MyApplication.getStatusBarHeight(context);
    }

    /**
     * Whether the screen shows a navigation bar: the display's full height is more than the
     * window's content bottom (the app's area plus the status bar).
     */
    public static boolean isNavigationBarExist(Activity activity) {
        android.util.DisplayMetrics real = new android.util.DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        android.graphics.Rect visible = new android.graphics.Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
        return visible.bottom > 0 && real.heightPixels > visible.bottom;
    }

    /** The display's full height in pixels, the system bars included. */
    public static int getWindowRealHeight(Activity activity) {
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /** Height of the screen in pixels, as the context's display metrics give it. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Moves a view at the top of a screen that draws under the status bar (translucent, or laid
     * out full screen as BaseActivity.initSystemBar does) down by the status bar's height (as top
     * margin), so the bar does not cover it. Other screens are left as they are.
     */
    public void adjustTopContainer(Activity activity, View view) {
        boolean underStatusBar = (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
                || (activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
        if (view == null || !underStatusBar) {
            return;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.topMargin += height;
            view.setLayoutParams(params);
        }
    }

    /** Sizes WeChat serves a user's avatar in: the number that ends its URL path (0 is 640x640). */
    public enum WeChatAvatar {
        SIZE_46x46("46"), SIZE_64x64("64"), SIZE_96x96("96"), SIZE_132x132("132"), SIZE_640x640("0");

        public final String value;

        WeChatAvatar(String value) {
            this.value = value;
        }
    }

    /**
     * A WeChat avatar URL (".../headimg/xxxx/132") in another size: the last path segment is
     * replaced by the size's number. URLs without a path after the host come back unchanged.
     */
    public static String getWeChatUserAvatar(String url, WeChatAvatar size) {
        if (url == null) {
            return null;
        }
        int slash = url.lastIndexOf('/');
        if (slash < 0 || slash <= url.indexOf("://") + 2) {
            return url;
        }
        return url.substring(0, slash + 1) + size.value;
    }

    /** A new random id (UUID text), for file names, draft ids and upload keys. */
    public static String getUUID() {
        return java.util.UUID.randomUUID().toString();
    }

    /** One line on the device and its network, for error reports (app version, model, OS, net). */
    public static String getClientInfo(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // reported without the version
        }
        return "version=" + version + ", model=" + android.os.Build.MODEL + ", android="
                + android.os.Build.VERSION.RELEASE + ", network="
                + cn.galvivo.utilcode.util.NetworkUtils.getNetworkType();
    }

    /** Hides the soft keyboard from the activity's focused view, if it shows. */
    public static void closeKeyBoard(Activity activity) {
        android.view.View focus = activity.getCurrentFocus();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Hides the soft keyboard that the view's window shows. */
    public static void closeKeyBoard(android.view.View view) {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Shows the soft keyboard for the view (which should have focus). */
    public static void showKeyBoard(android.view.View view) {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * True when a user is logged in; otherwise opens the login screen and answers false, so the
     * caller drops the action until the user tries again after logging in.
     */
    public static boolean afterLogin(Context context) {
        if (cn.galvivo.net.ServerHandler.isLoggedIn()) {
            return true;
        }
        cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity.showActivity(context, true, false);
        return false;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof android.content.ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * A length in seconds as mm:ss (minutes not capped); with showHour, hh:mm:ss once it reaches an hour.
     */
    public static String intToStringTime(int seconds, boolean showHour) {
        int hour = seconds / 3600;
        if (showHour && hour > 0) {
            return String.format(java.util.Locale.US, "%02d:%02d:%02d", hour, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** True while the app is on screen and its top activity is the one of this class name. */
    public static boolean isForeground(Context context, String className) {
        Activity top = cn.galvivo.utilcode.util.ActivityUtils.getTopActivity();
        return AppInfoUtil.isAppActive() && top != null && top.getClass().getName().equals(className);
    }

    /** Keeps the screen on while the activity is shown (the screens that encode or record). */
    public static void keepScreenOn(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** The navigation bar's height, the real screen height less the height the app's windows get. */
    public static int getNavigationBarHeight(Activity activity) {
        int real = app.richtext.DisplayUtils.getScreenHeight(activity);
        return Math.max(0, real - activity.getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * True when the action (e.g. "share", "login") may go on: a user is signed in. Otherwise
     * LoginChecker opens sign-in and this answers false, so the caller drops the action.
     */
    public static boolean afterWechatFirstLogin(Context context, String action) {
        return cn.galvivo.handler.LoginChecker.checkLogin();
    }

    /** Shows the VIP badge for a level above 0 (the group's recommended works name their authors' VIP level). */
    public static void setVipLevel(android.widget.ImageView vipIcon, int vip) {
        if (vipIcon == null) {
            return;
        }
        vipIcon.setVisibility(vip > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        if (vip > 0) {
            vipIcon.setImageResource(cn.galvivo.R.drawable.head_icon_vip);
        }
    }

    /**
     * Whether a server answer may be shown: a body whose state is 200 (the project square's tab list,
     * FindProjectFragment, asks it); where names the caller in the log when it is not.
     */
    public static boolean isResponseValid(cn.galvivo.network.bean.BaseResponse<?> response, String where) {
        if (response != null && response.state == 200) {
            return true;
        }
        LogUtil.log("AppUtil", where + ": invalid response " + response);
        return false;
    }
}
