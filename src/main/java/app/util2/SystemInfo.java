/*
 * Reads app and device facts: the version name from PackageManager, the channel from ChannelHelper
 * or manifest meta-data, and Build fields. It also opens the app-store page for a package.
 * getVersionName keeps its result in a shared static field of ApplicationCache, and the channel
 * methods fall back to meta-data only when ChannelHelper gives null.
 */
package app.util2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import cn.galvivo.utils.ApplicationCache;

import channel.ChannelHelper;

/**
 * 系统信息
 *
 */
public class SystemInfo {

    public static String getVersionName() {
        // Any non-blank cached value returns early, so PackageManager is queried only until a
        // version name has been stored.
        if (StringUtils.isStringNotBlank(ApplicationCache.accessTokenCache)) {
            return ApplicationCache.accessTokenCache;
        }

        String versionName = "";
        Context context = AppContext.INSTANCE.getContext();

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // A null versionName is not cached, so "" is returned and the lookup repeats on later
            // calls.
            if (info.versionName != null) {
                versionName = info.versionName;
                ApplicationCache.accessTokenCache = versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    // 获取渠道号
    public static String getMetaData(String key) {
        // key is consulted only when ChannelHelper returns null; otherwise that channel is
        // returned whatever key was asked for.
        AppContext instance = AppContext.INSTANCE;
        String channel = ChannelHelper.getChannel(instance.getContext());
        if (channel == null) {
            channel = getMetaDataValue(instance.getContext(), key);
        }

        return channel != null ? channel : "";
    }

    public static String getChannel() {
        AppContext channelContext = AppContext.INSTANCE;
        String channel = ChannelHelper.getChannel(channelContext.getContext());
        if (channel == null) {
            // Same fallback as getMetaData with a fixed meta-data key; null from both sources
            // becomes "".
            channel = getMetaDataValue(channelContext.getContext(), "COLORV_CHANNEL");
        }
        return channel != null ? channel : "";
    }

    /**
     * 从application中取指定name的值
     *
     * @param cxt  : context对象
     * @param name : 键
     * @return String 数据
     */
    public static String getMetaDataValue(Context cxt, String name) {
        if (cxt == null || name == null) {
            return null;
        }
        try {
            PackageManager pm = cxt.getPackageManager();
            String pkgName = cxt.getPackageName();
            ApplicationInfo info = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                // Bundle.getString gives null when the key is missing or holds a value that isn't
                // a String.
                return info.metaData.getString(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.logException(e);
        }
        return null;
    }

    public static String getDeviceSerial() {
        return Build.SERIAL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getPackageName3() {
        return AppContext.INSTANCE.getContext().getPackageName();
    }

    public static void openMarket(Context mContext, String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
        }
    }
}
