/*
 * Hosts a Hippy JS page in a fragment: it supplies the load params, API provider and third-party
 * adapter, and records when the page has finished loading. Event-bus events are handed to JS
 * through NotificationModule, and location goes to JS through NativeModule.
 * checkLocationPermission chooses between fetching location at once and asking for the runtime
 * permission, and onRequestPermissionsResult ends that flow by fetching and clearing the shared
 * AppContext flag. canRequestPermission follows onResume and onPause, and it only limits requests
 * below Android 9.
 */
package cn.galvivo.pgcvideomaker.module_evvivo.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.galvivo.evvivo_component.base.BaseEvvivoFragment;
import cn.galvivo.evvivo_component.manger.EvvivoManger;
import cn.galvivo.network.MMKVHelper;
import cn.galvivo.pgcvideomaker.module_evvivo.module.NativeModule;
import cn.galvivo.pgcvideomaker.module_evvivo.module.NotificationModule;
import cn.galvivo.utils.event.CloseLoginPageEvent;
import cn.galvivo.utils.event.DeletePhotoEvent;
import cn.galvivo.utils.event.NotificationEvent;
import cn.galvivo.utils.event.SelectPhotosCompleteEvent;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.adapter.thirdparty.HippyThirdPartyAdapter;
import com.tencent.mtt.hippy.common.HippyJsException;
import com.tencent.mtt.hippy.common.HippyMap;

import app.evvivo.EvvivoApiProviderImpl;
import app.evvivo.ThirdPartyAdapterImpl;

import host.FragmentApiHost;

import eventbus.Subscribe;

import app.util2.PathConfig;
import app.util2.AppContext;
import app.util2.LogUtils2;
import app.util2.PreferenceHelper;

import events.ShareEvent2;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * hippy通用的fragment
 */
public class EvvivoCommonFragment extends BaseEvvivoFragment {
    /**
     * Used as the Hippy component name and code cache tag in getLoadParams and as "name" in
     * getPageProperties, so it must be set before the page loads.
     */
    public String pageName3;
    /**
     * 页面的参数jsonObject
     */
    public JSONObject pageParam;
    /**
     * 请求权限状态
     */
    public boolean canRequestPermission = true;
    /**
     * 加载hippy页是否完成
     */
    public boolean loadComplete = false;
    /**
     * hippy模块加载参数
     */
    public HippyMap jsParams = new HippyMap();
    /**
     * Matched in onRequestPermissionsResult; results with any other code go to the superclass.
     */
    public int locationRequestCode = 1001;

    /**
     * Shorthand that always calls back to JS, passing currency through unchanged.
     */
    public void fetchLocation(boolean currency) {
        fetchLocationFromModule(currency, true);
    }

    /**
     * 触发定位(从module中)
     */
    public void fetchLocationFromModule(boolean currency, boolean callBackToJs) {
        // When no NativeModule is returned, nothing happens and JS gets no callback.
        NativeModule module = getNativeModule(NativeModule.class);
        if (module != null) {
            module.getLocation(currency, callBackToJs);
        }
    }

    public void checkLocationPermission(boolean currency) {
        // Runs only after the evvivo page has loaded and while the AppContext debug flag is false.
        // The flag is set to true while a location permission request is in progress and cleared
        // when it ends, so repeated calls don't stack requests.
        if (loadComplete && !AppContext.INSTANCE.isDebug()) {
            // With currency false the permission is never checked, and location is fetched without
            // a callback to JS.
            if (!currency) {
                //不请求权限直接定位返回给js
                fetchLocationFromModule(false, false);
                return;
            }
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                //获取定位权限
                AppContext.INSTANCE.setDebug(true);
                // This returns false both before the first request and after the user picks "don't
                // ask again", so the stored is_confused_location flag, written on a denial, tells
                // the two cases apart.
                boolean showPermission = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION);
                boolean isConfused = PreferenceHelper.INSTANCE.getBoolean("is_confused_location");
                //已拒绝过且点击了不再提醒
                if (!showPermission && isConfused) {
                    // No permission result will arrive to clear the flag, so it is cleared here
                    // after fetching without currency.
                    fetchLocation(false);
                    AppContext.INSTANCE.setDebug(false);
                } else {
                    //获取定位，动态权限
                    if (!isConfused) {
                        // Called only while no denial has been recorded.
                        setNeedResumeNotify(false);
                    }
                    // From Android 9 the request is made even while paused; below that, only
                    // between onResume and onPause.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        //直接调用申请权限
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
                    } else {   //小于android 9
                        if (canRequestPermission) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
                        } else {
                            // Paused on an older device: falls back to a fetch without currency
                            // and clears the flag itself, because no request was made.
                            fetchLocation(false);
                            AppContext.INSTANCE.setDebug(false);
                        }
                    }
                }
            } else {
                // Permission already granted: fetches with currency and calls back to JS.
                fetchLocation(true);
            }
        }
    }

    /**
     * 给js发送消息
     */
    public void postNotificationToJs(JSONObject object) {
        NotificationModule module = getNativeModule(NotificationModule.class);
        if (module != null) {
            module.postJsNotification(object);
        }
    }

    @Nullable
    @Override
    public JSONObject getPageProperties() {
        // Never returns null: with both fields null the result is an empty JSON object.
        JSONObject json = new JSONObject();
        try {
            if (pageName3 != null)
                json.put("name", pageName3);
            if (pageParam != null)
                json.put("param", pageParam);
        } catch (Exception e) {
            // A failed put is logged, and the partly filled object is still returned.
            LogUtils2.d(e);
        }
        return json;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the top entry of EvvivoManger's page stack every time a fragment is destroyed.
        EvvivoManger.INSTANCE.removeTopPage();
    }

    @Override
    public void onJsException(HippyJsException exception) {

    }

    @Override
    public void onLoadComplete() {
        // Gates checkLocationPermission; nothing in this class sets it back to false.
        loadComplete = true;

    }

    @Override
    public void onLoadError(HippyEngine.ModuleLoadStatus statusCode, String msg) {

    }

    @Override
    public void onLoadSuccess() {

    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * Each subscriber runs on the main thread, skips a null event or null payload, and forwards
     * the payload as it is through NotificationModule.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotosCompleteEvent event) {
        if (event != null && event.photoInfo != null) {
            postNotificationToJs(event.photoInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeletePhotoEvent event) {
        if (event != null && event.data != null) {
            postNotificationToJs(event.data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotificationEvent event) {
        if (event != null && event.msg != null) {
            postNotificationToJs(event.msg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShareEvent2 event) {
        if (event != null && event.data != null) {
            postNotificationToJs(event.data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseLoginPageEvent event) {
        if (event == null) return;
        String name = getPageName();
        // Only the page on top of EvvivoManger forwards login_canceled, so pages stacked below
        // don't each report it. getPageName() must not be null.
        if (name.equals(EvvivoManger.INSTANCE.getTopPage().name)) {
            NotificationModule module = getNativeModule(NotificationModule.class);
            if (module != null) {
                module.postJsNotification("login_canceled", event.msg);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stays false until the next onResume, so checks made while paused below Android 9 fetch
        // instead of requesting.
        canRequestPermission = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == locationRequestCode) {
            // Cleared before either branch so that a later checkLocationPermission can run again.
            AppContext.INSTANCE.setDebug(false);
            // An empty grantResults array, as from a cancelled request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchLocation(true);
            } else {
                // Recording the denial lets later checks spot the "don't ask again" case.
                PreferenceHelper.INSTANCE.putValue("is_confused_location", Boolean.TRUE);
                //权限回调
                fetchLocationFromModule(false, MMKVHelper.INS.isRequestLocation());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        canRequestPermission = true;
    }

    @NonNull
    @Override
    public HippyAPIProvider getApiProvider() {
        // Builds a new provider on each call, backed by a host that wraps this fragment.
        FragmentApiHost host = new FragmentApiHost(this);
        return new EvvivoApiProviderImpl(host);
    }

    @NonNull
    @Override
    public HippyEngine.ModuleLoadParams getLoadParams() {
        HippyEngine.ModuleLoadParams loadParams = new HippyEngine.ModuleLoadParams();
        loadParams.context = getActivity();
        //加载字节码的代码缓存文件的全局唯一标识
        loadParams.codeCacheTag = loadParams.componentName = pageName3;
        // Every instance loads the same bundle file; only componentName and jsParams differ from
        // page to page.
        loadParams.jsFilePath = PathConfig.evvivoDir + "index.android.js";
        loadParams.jsParams = jsParams;
        return loadParams;
    }

    @NonNull
    @Override
    public HippyThirdPartyAdapter getThirdPartyAdapter() {
        // Builds a new adapter on each call from the fragment's context.
        return new ThirdPartyAdapterImpl(getContext());
    }

}
