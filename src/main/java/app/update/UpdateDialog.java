/*
 * Shows a non-cancelable update prompt whose one progress button either downloads and installs an
 * APK inside the app or opens an app store. The constructor derives the cached APK path from the
 * md5, and update builds and shows the dialog. A click is routed by the state field. It goes
 * either to downloadApk, which installs a matching cached file or runs an AppUpdater download
 * whose callbacks and a stall watchdog drive the button, or to launchMarket, which picks a store
 * from the device maker and the installed store packages. Analytics events are sent when the
 * dialog is shown and on each click.
 */
package app.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.AppConfig;
import app.richtext.RichTextHelper;
import app.util2.SystemInfo;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.update.DownloadProgressButton;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.dialog.FocusChangDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ChannelUtils;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.ApkInstallUtil;
import cn.galvivo.util.HashUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.AppInfoUtil;
import cn.galvivo.utilcode.util.FileProviderUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateDialog {

    private Activity activity;
    private String downloadUrl;
    private String title;
    private String message;
    private boolean forced;
    /**
     * Picks the click action in update: 0 downloads inside the app, and any other value opens a
     * store.
     */
    private int state;
    /**
     * This field is static, so all instances share it. The most recently constructed dialog
     * decides which file downloadApk checks and installs.
     */
    public static String apkPath;
    private DownloadProgressButton progressButton;
    private String md5;
    private Dialog dialog;

    /**
     * A value of 1 adds atd=true to the URIs built by openOppoMarket and openHeytapMarket, and any
     * other value adds atd=false.
     */
    protected int marketType;

    public UpdateDialog(Activity context, String downloadUrl, String title, String message,
                        boolean forced, int state, String md5,int marketType) {
        this.activity = context;
        this.downloadUrl = downloadUrl;
        this.title = title;
        this.message = message;
        this.forced = forced;
        this.state = state;
        // The file name is the expected md5 itself. For example, md5 "ab12" gives apkDir +
        // "ab12.apk", so a file left by an earlier download with the same hash is found again by
        // downloadApk.
        UpdateDialog.apkPath = AppConfig.apkDir + md5 + ".apk";
        this.md5 = md5;
        this.marketType = marketType;
    }

    /**
     * OPPO市场，跳转OPPO市场
     */
    public void openOppoMarket(Context context, String packageName) {
        // Any exception from building or launching the intent falls back to the generic store
        // opener, not only ActivityNotFoundException.
        try {
            Uri uri;
            if (marketType == 1) {
                uri = Uri.parse("market://details?id=" + packageName+"&atd=true");
            } else {
                uri = Uri.parse("market://details?id=" + packageName+"&atd=false");
            }
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // Restricting the intent to one package makes the launch fail, instead of resolving
            // elsewhere, when that store is not installed, and that failure lands in the catch.
            i.setPackage("com.oppo.market");
            context.startActivity(i);
        } catch (Exception e) {
            SystemInfo.openMarket(context, "cn.galvivo");
        }
    }

    /**
     * 欢太市场，跳转欢太市场
     */
    public void openHeytapMarket(Context context, String packageName) {
        try {
            // Builds the same URI as openOppoMarket but sends it to a different store package.
            Uri uri;
            if (marketType == 1) {
                uri = Uri.parse("market://details?id=" + packageName + "&atd=true");
            } else {
                uri = Uri.parse("market://details?id=" + packageName + "&atd=false");
            }
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.setPackage("com.heytap.market");
            context.startActivity(i);
        } catch (Exception e) {
            SystemInfo.openMarket(context, "cn.galvivo");
        }
    }

    /**
     * 华为市场，跳转华为市场
     */
    public void openHuaweiMarket(Context context, String packageName) {
        try {
            // Uses the store's own action with the package name as an extra instead of a market
            // URI. Only ActivityNotFoundException leads to the fallback.
            Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
            intent.putExtra("APP_PACKAGENAME", packageName);
            intent.setPackage("com.huawei.appmarket");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SystemInfo.openMarket(context, "cn.galvivo");
        }
    }

    /**
     * vivo市场，跳转vivo应用商店
     */
    public void openVivoMarket(Context context, String pkgName) {
        try {
            String uri = "vivomarket://details?id=" + pkgName + "&th_name=self_update";
            Intent goToMarket = new Intent();
            goToMarket.setData(Uri.parse(uri));
            // NEW_TASK starts the store in its own task, and CLEAR_TOP clears any activities above
            // an existing instance of it.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            SystemInfo.openMarket(context, "cn.galvivo");
        }
    }

    public boolean isHuaweiDevice() {
        // A device matches when the manufacturer contains the name in lower case or the brand
        // equals it ignoring case. isOppoDevice and isVivoDevice use the same test.
        return Build.MANUFACTURER.toLowerCase().contains("huawei") ||
                Build.BRAND.equalsIgnoreCase("huawei");
    }

    private boolean hasHuaweiMarket() {
        return ChannelUtils.isPackageInstalled(activity, "com.huawei.appmarket");
    }

    public boolean isOppoDevice() {
        return Build.MANUFACTURER.toLowerCase().contains("oppo") ||
                Build.BRAND.equalsIgnoreCase("oppo");
    }

    private boolean hasOppoMarket() {
        return ChannelUtils.isPackageInstalled(activity, "com.oppo.market");
    }

    private boolean hasHeytapMarket() {
        return ChannelUtils.isPackageInstalled(activity, "com.heytap.market");
    }

    public boolean isVivoDevice() {
        return Build.MANUFACTURER.toLowerCase().contains("vivo") ||
                Build.BRAND.equalsIgnoreCase("vivo");
    }

    private boolean hasVivoAppStore() {
        Context context = activity;
        // The store counts as available only if the package is installed and its versionCode is at
        // least 3100. A failed lookup is logged and counts as absent.
        boolean installed = ChannelUtils.isPackageInstalled(context, "com.bbk.appstore");
        if (installed) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo("com.bbk.appstore", 0);
                if (info.versionCode >= 3100) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.logException(e);
            }
        }
        return false;
    }

    private void downloadApk() {
        File apkFile = new File(apkPath);
        boolean apkFileExists = apkFile.exists();
        // A file already at apkPath whose hash equals md5 is installed at once with no download. A
        // missing or mismatching file goes to the download branch, and a null md5 always fails the
        // equals test.
        if (apkFileExists && HashUtil.fileHash(apkPath).equals(md5)) {
            Uri apkUri = FileProviderUtils.getUriForFile(apkFile);
            ApkInstallUtil.installApk(activity, apkUri);
        } else {
            // Only an idle button (state 0) starts a download, so clicks while the button is in
            // state 1 do not start a second AppUpdater.
            if (progressButton.getState() == 0) {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtils2.showShortToast("请检查网络连接");
                    // Restores the idle label and empty bar so a later click can try again.
                    progressButton.setState(0);
                    progressButton.setCurrentText("立即升级");
                    progressButton.setProgress(0);
                    progressButton.postInvalidate();
                    return;
                }
                // Passing md5 makes AppUpdater check the downloaded file before installing, and a
                // mismatch ends in onFailure here.
                new AppUpdater(activity, downloadUrl, md5).update(new AppUpdater.UpdateCallback() {
                    @Override
                    public void onFailure() {
                        ToastUtils2.showShortToast("下载安装包失败");
                        progressButton.setState(0);
                        progressButton.setCurrentText("立即升级");
                        progressButton.postInvalidate();
                    }

                    @Override
                    public void onProgress(final String text, final int i) {
                        // Each progress report is posted to the UI handler before the button is
                        // changed.
                        MyApplication.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                progressButton.setState(1);
                                progressButton.setCurrentText("正在下载" + text);
                                progressButton.setProgress(i);
                                progressButton.postInvalidate();
                            }
                        });
                    }

                    @Override
                    public void start() {
                        // Resets the button when the progress stalls for more than 5 seconds
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                long lastTimeStamp = System.currentTimeMillis();
                                float lastProgress = 0;
                                // Polls the button once a second while it is idle or downloading.
                                // The loop ends when success moves it to state 3, when progress
                                // reaches 100, or after a stall reset. Because lastProgress starts
                                // at 0, getting no progress at all within about five seconds also
                                // counts as a stall.
                                while (progressButton.getState() == 0 || progressButton.getState() == 1) {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        LogUtil.logException(e);
                                    }
                                    float currentProgress = progressButton.getProgress();
                                    // A full bar ends the watchdog without resetting anything.
                                    if (currentProgress == 100) {
                                        return;
                                    }
                                    if (currentProgress == lastProgress) {
                                        // For example, if progress stays at 42 from the 10-second
                                        // mark, the check at 16 seconds sees a gap of 6000 ms,
                                        // which is over 5000, so the button is reset to idle with
                                        // a retry label.
                                        if (System.currentTimeMillis() - lastTimeStamp > 5000) {
                                            MyApplication.getUiHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressButton.setState(0);
                                                    progressButton.setCurrentText("重试");
                                                    progressButton.setProgress(0);
                                                    progressButton.postInvalidate();
                                                }
                                            });
                                            // Leaves the loop right after scheduling the reset,
                                            // because the posted Runnable may not have changed the
                                            // state yet and the loop would otherwise post it
                                            // again.
                                            break;
                                        }
                                    } else {
                                        // Any change in progress restarts the stall timer from
                                        // now.
                                        lastTimeStamp = System.currentTimeMillis();
                                        lastProgress = currentProgress;
                                    }
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void success() {
                        MyApplication.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // State 3 is outside the watchdog's loop condition, so setting it
                                // also stops that thread.
                                progressButton.setState(3);
                                progressButton.setCurrentText("立即升级");
                                progressButton.postInvalidate();
                            }
                        });
                    }
                });
            }
        }
    }

    private void launchMarket() {
        // Stores are tried in order: openVivoMarket, then openOppoMarket ahead of
        // openHeytapMarket, then openHuaweiMarket. Each is used only when both the device maker
        // and the installed store match, and otherwise the generic SystemInfo.openMarket is used.
        if (isVivoDevice() && hasVivoAppStore()) {
            openVivoMarket(activity, "cn.galvivo");
        } else if (isOppoDevice() && (hasOppoMarket() || hasHeytapMarket())){
            if (hasOppoMarket()) {
                openOppoMarket(activity, "cn.galvivo");
            } else {
                openHeytapMarket(activity, "cn.galvivo");
            }
        }
        else if (isHuaweiDevice() && hasHuaweiMarket()) {
            openHuaweiMarket(activity, "cn.galvivo");
        } else {
            SystemInfo.openMarket(activity, "cn.galvivo");
        }
    }

    public void update() {

        // Only on API level Q exactly is a FocusChangDialog used, and every other level gets a
        // plain Dialog.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            dialog = new FocusChangDialog(activity);
        } else {
            dialog = new Dialog(activity);
        }

        // Back presses and outside touches cannot dismiss the dialog, so the close icon is the
        // only way to dismiss it here, and that icon is hidden when forced is true.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.alert_update_layout, null, false);

        dialog.setContentView(contentView);

        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        // An empty title or message leaves the layout's own text in place.
        if (EmptyCheckUtil.isStringNotEmpty(title)) {
            tvTitle.setText(title);
        }
        TextView tvContent = contentView.findViewById(R.id.tv_content);
        if (EmptyCheckUtil.isStringNotEmpty(message)) {
            tvContent.setText(message);
        }

        ImageView ivClose = contentView.findViewById(R.id.iv_close);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                AppUtil.safeDismiss(dialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ivClose.setVisibility(forced ? View.GONE : View.VISIBLE);

        progressButton = contentView.findViewById(R.id.dpb_circle);
        // State 0 is the idle state that downloadApk needs before it starts a download.
        progressButton.setState(0);
        progressButton.setCurrentText("立即升级");
        progressButton.setShowBorder(false);
        // A maximum of 100 matches the watchdog's check for finished progress.
        progressButton.setMaxProgress(100);
        progressButton.postInvalidate();

        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                RichTextHelper.disableViewTemporarily(v);
                // The state 1 branch and the final branch both open a store, so only state 0
                // downloads inside the app.
                if (state == 0) {
                    downloadApk();
                } else if (state == 1) {
                    launchMarket();
                } else {
                    launchMarket();
                }


                {
                    Map<String, String> params = new HashMap<String, String>();
                    // user_id is added only when getCurrentUserId returns a value, and the event
                    // is sent on every click whichever branch ran.
                    Integer userId = ServerHandler.getCurrentUserId();
                    if (userId != null) {
                        params.put("user_id", String.valueOf(userId));
                    }
                    params.put("app_version", AppInfoUtil.getVersionName());
                    StatUtil.onEvent(51803002, params);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
        {
            // Logged once each time the dialog is shown, with forced reported as yes or no.
            Map<String, String> params = new HashMap<String, String>();
            Integer userId = ServerHandler.getCurrentUserId();
            if (userId != null) {
                params.put("user_id", String.valueOf(userId));
            }
            params.put("app_version", AppInfoUtil.getVersionName());
            params.put("forced", forced ? "yes" : "no");
            StatUtil.onEvent(51803001, params);
        }
    }


}
