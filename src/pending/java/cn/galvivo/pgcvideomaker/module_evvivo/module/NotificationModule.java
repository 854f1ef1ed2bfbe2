/*
 * Carries notifications both ways between script code and native code. postNotification takes a
 * payload from script code, wraps it as a NotificationEvent and hands it to c_2.c().j. Native code
 * calls postJsNotification to raise an event on the script side through the engine's
 * EventDispatcher.
 */
package cn.galvivo.pgcvideomaker.module_evvivo.module;

import android.text.TextUtils;

import cn.galvivo.utils.event.NotificationEvent;
import app.util2.LogUtils2;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import kl.c_2;

import org.json.JSONObject;

/**
 * Relays notifications between Evvivo and native code in both directions.
 */
@HippyNativeModule(name = "NotificationModule")
public class NotificationModule extends HippyNativeModuleBase {

    public NotificationModule(HippyEngineContext mContext)
    {
        super(mContext);
    }

    @HippyMethod(name = "onNotification")
    public void onNotification(HippyMap evvivoMap){
        String component = evvivoMap.getString("option");
        HippyMap event = evvivoMap.getMap("data");
        // A call without an option, or with missing or empty data, returns without doing anything.
        if (TextUtils.isEmpty(component) || event == null || event.size() == 0) {
            return;
        }
        switch (component) {
            default:
                break;
        }
    }

    @HippyMethod(name = "postNotification")
    public void postNotification(HippyMap evvivoMap){
        // The whole map, converted to JSON, becomes the event payload.
        c_2.c().j(new NotificationEvent(evvivoMap.toJSONObject()));
    }

    public void postJsNotification(String eventName,JSONObject jsonObject){
        LogUtils2.logWithTag("NotificationModule",eventName+","+jsonObject);
        // Without an engine context the event is dropped after it has been logged.
        if(null!=mContext){
            mContext.getModuleManager().getJavaScriptModule(EventDispatcher.class).receiveNativeEvent(eventName,jsonObject);
        }
    }

    /**
     * Uses the fixed event name onNotification and does no logging.
     */
    public void postJsNotification(JSONObject jsonObject){
        if(null!=mContext){
            mContext.getModuleManager().getJavaScriptModule(EventDispatcher.class).receiveNativeEvent("onNotification",jsonObject);
        }
    }
}
