/*
 * Request body for a cloud photo render. Field initializers capture OS, vendor, app and render
 * versions and the device model when each request is constructed. The caller fills in user_data,
 * task_id, template_id, hd and position. PhotoUploadResponse carries the returned temp_id and
 * video_state.
 */
package cn.galvivo.modules.short_film.bean.cloud;

import android.os.Build;

import cn.galvivo.util.AppInfoUtil;

import app.config.AppConfig;

import app.util2.DeviceInfo;

public class CloudPhotoCreateRequest {

    public String os = DeviceInfo.getOs();
    public String os_version = DeviceInfo.getOsVersion();
    public String os_type = DeviceInfo.getOsType();
    public String vendor_os = DeviceInfo.getVendorOs();
    public String app_version = AppInfoUtil.getVersionName();
    public String render_version = AppConfig.versionName;
    public CloudPhotoCreateData user_data;
    public int task_id;
    public String template_id;
    public int hd;
    public String device_type = Build.MODEL;
    public String position;

    public static class PhotoUploadResponse {

        public String temp_id;
        public int video_state;
    }
}
