/*
 * Request payload whose app, render and device fields are filled from the running app and device
 * each time one is created. hd defaults to 10, and callers set user_data and mp4_duration.
 */
package cn.galvivo.modules.split_body.bean;

import android.os.Build;

import app.config.AppConfig;

import app.util2.DeviceInfo;

import cn.galvivo.util.AppInfoUtil;

/**
 * 合成人体剪影
 */
public class SplitBodyAskBean {
    public int hd = 10;
    public String app_version = AppInfoUtil.getVersionName();
    public String os = DeviceInfo.getOs();
    public String os_type = DeviceInfo.getOsType();
    public String os_version = DeviceInfo.getOsVersion();
    public String vendor_os = DeviceInfo.getVendorOs();
    public String render_version = AppConfig.versionName;
    public String device_type = Build.MODEL;
    public String name = Build.MANUFACTURER;

    public SplitBodyUserData user_data;
    public int mp4_duration;
}
