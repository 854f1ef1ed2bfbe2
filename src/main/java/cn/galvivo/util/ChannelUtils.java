/*
 * Answers install-source and installed-package questions: the channel string from ChannelHelper,
 * the package that installed a given app, and whether given packages are present. isFromAppMarket
 * combines a channel match with an installer match against appMarketPackages. The two
 * package-presence checks return false until MyPreference reports the policy as agreed, before
 * PackageManager is touched.
 */
package cn.galvivo.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import channel.ChannelHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 渠道号与安装来源相关的常用检测。
 */
public class ChannelUtils {

    /**
     * Installer package names that count as an app market; the set is unmodifiable and
     * isInstalledFromMarket matches it exactly and case-sensitively.
     */
    public static final Set<String> appMarketPackages = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(
                    "com.zhuoyi.market",
                    "com.zhuoyi.appstore.lite",
                    "com.zhuoyi.security.lite",
                    "com.tcl.appmarket2"
            ))
    );

    public static boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no installed activity handles this VIEW intent for the
        // scheme URI, so a non-null component means a handler exists.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 获取 Channel 名称
     *
     * @return 渠道号
     */
    public static String getChannelName(@NonNull Context context) {
        try {
            // Any failure while reading the channel is swallowed and becomes null, so callers must
            // accept a null channel.
            return ChannelHelper.getChannel(context.getApplicationContext());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取安装包管理器包名
     *
     * @param packageName 需要获取其安装包管理器包名的 App 包名
     * @return 该 App 的安装包管理器包名
     */
    public static String getInstallerPackage(@NonNull Context context, @NonNull String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // From API 30 (R) the installer comes from getInstallSourceInfo, and older releases
            // use getInstallerPackageName; an unknown package throws, and the catch turns that
            // into null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                //获取安装该 App 包的包名
                return pm.getInstallSourceInfo(packageName).getInstallingPackageName();
            } else {
                return pm.getInstallerPackageName(packageName);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 判断安装来源是否正规应用市场包含渠道号
     *
     * @return true: 是来自正规应用市场
     */
    public static boolean isFromAppMarket(@NonNull Context context) {
        // The channel test runs first and short-circuits, so a matching channel returns true
        // without an installer lookup.
        return isZhuoyiChannel(context) || isInstalledFromMarket(context, context.getPackageName());
    }

    /**
     * 判断安装来源是否正规应用市场
     *
     * @param packageName 需要判断安装来源的 App 包名
     * @return true: 是来自正规应用市场
     */
    public static boolean isInstalledFromMarket(@NonNull Context context, @NonNull String packageName) {
        String installerPackage = getInstallerPackage(context, packageName);
        // A null or empty installer, including the null returned on lookup failure, gives false
        // before the set lookup.
        return !TextUtils.isEmpty(installerPackage) && appMarketPackages.contains(installerPackage);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (!MyPreference.INSTANCE.isAgreePolicy()) {
            return false;
        }
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            // Only whether NameNotFoundException is thrown matters; on Android 11 and later,
            // packages hidden by package-visibility rules also throw it.
            packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static boolean hasInstalledPackageIn(Context context, @NonNull List packages) {
        if (!MyPreference.INSTANCE.isAgreePolicy()) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        // Scans every package visible to this app and stops at the first name found in packages; a
        // null list gives false.
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                // 应用的包名
                String pkName = packageInfoList.get(i).packageName;
                if (packages.contains(pkName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isZhuoyiChannel(@NonNull Context context) {
        // equalsIgnoreCase on a null channel returns false, so an unreadable channel never
        // matches.
        return "zhuoyi".equalsIgnoreCase(getChannelName(context));
    }

}
