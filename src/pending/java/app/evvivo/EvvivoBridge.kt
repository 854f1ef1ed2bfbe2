/*
 * Native side of calls from the Hippy JS layer: it builds the app info map, starts location
 * requests, hands route JSON to a registered RouteHandler, and runs downloads after asking for
 * storage permission. Routing is indirect, so openNativePage does nothing until setRouteHandler
 * has stored a handler, and a later handler replaces the earlier one. onLoginEvent is an EventBus
 * subscriber that unregisters this object when it receives a LoginEvent.
 */
package app.evvivo

import android.app.Activity
import android.content.Context
import android.os.Build
import util.GlobalContext
import app.util2.DeviceInfo
import app.util2.LogUtils2
import app.util2.PathConfig
import util.StatusBarUtil
import app.util2.SystemInfo
import app.util2.ToastUtils2
import app.util2.UserSession
import cn.galvivo.location.LocationManager
import cn.galvivo.permission.PermissionHelper
import cn.galvivo.permission.bean.PermissionBean
import cn.galvivo.pgcvideomaker.module_evvivo.R
import cn.galvivo.utilcode.util.AppInfoUtil
import cn.galvivo.utilcode.util.CollectionUtils
import cn.galvivo.utils.event.LoginEvent
import com.tencent.mtt.hippy.HippyEngineContext
import com.tencent.mtt.hippy.common.HippyMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import config.AppConfig
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import download.DownloadManager

/**
 * Bridge between the Evvivo JS side and native code; state lives in this object, so it is shared by
 * every caller in the process.
 */
object EvvivoBridge {
    var engineContext: HippyEngineContext? = null

    /**
     * Collects user session, device, app, server and status-bar values into one HippyMap; context
     * matters only for the two status-bar entries.
     */
    fun buildAppInfo(context: Context?): HippyMap {
        return HippyMap().apply {
            pushInt("id", UserSession.level)
            pushString("name", UserSession.token)
            pushString("icon", UserSession.nickname)
            pushString("icon_url", UserSession.avatarUrl)
            pushInt("vip", UserSession.points)
            pushString("atk", UserSession.getCachedDeviceId())
            pushString("openid", UserSession.phone)
            pushString("udid", UserSession.getDeviceId())
            // 手机品牌
            pushString("brand", Build.BRAND)
            // 手机型号
            pushString("device_type", Build.MODEL)
            // 操作系统
            pushString("os_type", DeviceInfo.osType())
            // 系统版本
            pushString("os_version", DeviceInfo.osVersion())

            // app version
            pushString("app_version", AppInfoUtil.appVersion())
            pushString("bundle_id", SystemInfo.bundleId())
            pushString("channel", SystemInfo.metaData("COLORV_CHANNEL"))
            // 服务器
            pushString("colorv_server", AppConfig.colorvServer)
            pushString("web_server", AppConfig.webServer)
            pushString("cdn_server", AppConfig.cdnServer)
            pushInt("status_bar_height", StatusBarUtil.statusBarHeight())
            // Status-bar style and visibility can only be read from an Activity, so any other or
            // null context gets style 0 and not hidden.
            if (context is Activity) {
                // Style is 0 when isLightStatusBar is true and 1 otherwise.
                pushInt("status_bar_style", if (cn.galvivo.utilcode.util.StatusBarUtil.isLightStatusBar(context)) 0 else 1)
                pushBoolean("status_bar_hidden", !cn.galvivo.utilcode.util.StatusBarUtil.isStatusBarVisible(context))
            } else {
                pushInt("status_bar_style", 0)
                pushBoolean("status_bar_hidden", false)
            }
        }
    }

    fun requestLocation(needGps: Boolean, needAddress: Boolean, listener: LocationManager.LocationListener) {
        LocationManager.getInstance().locate(needGps, needAddress, listener)
    }

    /**
     * Passes a null context on to the handler.
     */
    fun openNativePage(route: JSONObject) {
        openNativePageInContext(route, null)
    }

    fun openNativePageInContext(route: JSONObject, context: Context?) {
        LogUtils2.logWithTag("openNativePage", "route : $route")
        routeHandler?.handleRoute(route, context)
    }

    fun setRouteHandler(routeHandler: RouteHandler) {
        EvvivoBridge.routeHandler = routeHandler
    }

    private var routeHandler: RouteHandler? = null

    /**
     * Asks for STORAGE with the activity, or with the global context when activity is null, and
     * downloads url into PathConfig.downloadDir only after the permission is granted.
     */
    fun openUrlWithStorage(activity: Activity?, url: String, listener: DownloadManager.DownloadListener2) {
        PermissionHelper.request(
            if (activity == null) GlobalContext.getGlobalContext() else activity, listOf<PermissionBean?>(
                PermissionBean(
                    "STORAGE",
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_title_storage),
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_content_storage)
                )
            ).toMutableList(), object : PermissionHelper.PermissionCallback {
                override fun onGranted(granted: MutableList<String?>) {
                    DownloadManager.getInstance().download(url, PathConfig.downloadDir, listener)
                }

                override fun onDenied(deniedForever: MutableList<String?>, denied: MutableList<String?>) {
                    // A permanent denial shows a toast pointing to the system settings; an
                    // ordinary denial only asks the user to grant the permission. No download
                    // starts in either case.
                    if (!CollectionUtils.isEmpty(deniedForever)) {
                        ToastUtils2.show("请在设置中开启存储权限")
                    } else {
                        ToastUtils2.show("请授予权限")
                    }
                }
            }
        )
    }

    /**
     * Runs the same permission request and download as openUrlWithStorage.
     */
    fun openUrlWithStorageRetry(activity: Activity?, url: String, listener: DownloadManager.DownloadListener2) {
        PermissionHelper.request(
            if (activity == null) GlobalContext.getGlobalContext() else activity, listOf<PermissionBean?>(
                PermissionBean(
                    "STORAGE",
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_title_storage),
                    GlobalContext.getGlobalContext().getString(R.string.permission_tip_content_storage)
                )
            ).toMutableList(), object : PermissionHelper.PermissionCallback {
                override fun onGranted(granted: MutableList<String?>) {
                    DownloadManager.getInstance().download(url, PathConfig.downloadDir, listener)
                }

                override fun onDenied(deniedForever: MutableList<String?>, denied: MutableList<String?>) {
                    if (!CollectionUtils.isEmpty(deniedForever)) {
                        ToastUtils2.show("请在设置中开启存储权限")
                    } else {
                        ToastUtils2.show("请授予权限")
                    }
                }
            }
        )
    }

    /**
     * Delivered on the main thread; it unregisters this object first, so at most one LoginEvent is
     * handled per registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        EventBus.getDefault().unregister(this)
        LogUtils2.logDebug("onLoginEvent, event = $event")
        if ("login" == event.msg) {
        }
    }

    /**
     * Turns route JSON into navigation; context is null when the call comes through
     * openNativePage.
     */
    interface RouteHandler {
        fun handleRoute(route: JSONObject, context: Context?)
    }
}
