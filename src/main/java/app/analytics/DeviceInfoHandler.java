/*
 * Answers a bridge request with one JSON object that describes the signed-in user, the device, the
 * app build, the server hosts and the top activity's status bar; the incoming data is ignored. Any
 * exception while these values are collected is logged and turned into an error reply through the
 * base class, carrying the exception's message.
 */
package app.analytics;

import android.os.Build;

import app.config.AppConfig;

import app.util2.DeviceInfo;
import cn.galvivo.utilcode.util.StatusBarUtil;

import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.AppInfoUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.utilcode.util.ActivityUtils;
import cn.galvivo.utilcode.util.StatusBarHelper;

import com.github.lzyzsd.jsbridge.OnBridgeCallback;

import org.json.JSONObject;

public class DeviceInfoHandler extends BaseBridgeHandler {
    @Override
    public void handler(String data, OnBridgeCallback callback) {
        JSONObject responseData = new JSONObject();
        try {
            User user = ServerHandler.getCurrentUser();
            // With no current user, every user field is left out, so the page has to treat id,
            // name and the others as optional.
            if (user != null) {
                responseData.put("id", user.getIdInServer());
                responseData.put("name", user.getName());
                responseData.put("icon", user.getIcon());
                responseData.put("icon_url", user.getIconUrl());
                responseData.put("vip", user.getVip());
                responseData.put("atk", user.getAtk());
                responseData.put("openid", user.getOpenId());
            }

            responseData.put("udid", AppConfig.deviceId);
            responseData.put("brand", Build.BRAND);
            responseData.put("device_type", Build.MODEL);
            responseData.put("os_type", DeviceInfo.getOsType());
            responseData.put("os_version", DeviceInfo.getOsVersion());
            responseData.put("app_version", AppInfoUtil.getVersionName());
            responseData.put("channel", AppInfoUtil.getChannel());
            responseData.put("bundle_id", AppInfoUtil.getPackageName2());

            responseData.put("colorv_server", AppConfig.apiHost);
            responseData.put("web_server", AppConfig.webHost);
            responseData.put("cdn_server", AppConfig.cdnHost);

            // Both status bar flags go out as integers: style is 0 for a light bar and 1
            // otherwise, and hidden is 1 when the bar is not visible and 0 when it is.
            responseData.put("status_bar_style", StatusBarHelper.isLightStatusBar(ActivityUtils.getTopActivity()) ? 0 : 1);
            responseData.put("status_bar_hidden", !StatusBarHelper.isStatusBarVisible(ActivityUtils.getTopActivity()) ? 1 : 0);
            responseData.put("status_bar_height", StatusBarUtil.getStatusBarHeight());

            // The reply is sent only after every field is set; a failing put skips this line and
            // takes the error path instead.
            callback.onCallBack(responseData.toString());
        } catch (Exception e) {
            LogUtil.logError(e);
            callErrorMessage(e.getLocalizedMessage(), callback);
        }
    }
}
