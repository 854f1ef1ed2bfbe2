/*
 * Request parameters: the app and device fields are filled by their initializers, so each new
 * instance captures them at construction, while user_data, mp4_duration and hd stay null or 0
 * until the caller sets them.
 */
package cn.galvivo.modules.short_film.bean;

import android.os.Build;

import app.config.AppConfig;
import app.util2.DeviceInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudUserScenariosInfo;
import cn.galvivo.util.AppInfoUtil;

public class CloudVideoParam {
    public String app_version = AppInfoUtil.getVersionName();
    public String os = DeviceInfo.getOs();
    public String os_type = DeviceInfo.getOsType();
    public String os_version = DeviceInfo.getOsVersion();
    public String vendor_os = DeviceInfo.getVendorOs();
    public String render_version = AppConfig.versionName;
    public String device_type = Build.MODEL;
    public String name = Build.MANUFACTURER;
    public CloudUserScenariosInfo user_data;
    public int mp4_duration;
    public int hd;


}
