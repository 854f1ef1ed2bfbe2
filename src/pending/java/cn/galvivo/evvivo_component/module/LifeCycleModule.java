/*
 * Hippy native module that forwards native lifecycle notifications to script code as onLifeCycle
 * events.
 */
package cn.galvivo.evvivo_component.module;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import app.util2.LogUtils2;

import org.json.JSONObject;

@HippyNativeModule(name = "LifeCycleModule")
public class LifeCycleModule extends HippyNativeModuleBase {

    public LifeCycleModule(HippyEngineContext context) {
        super(context);
    }

    /**
     * Not annotated with HippyMethod, so script code cannot invoke it; the event is logged first,
     * so it appears in the log even when a null mContext means it is dropped.
     */
    public void postJsNotification(JSONObject event) {

        LogUtils2.logWithTag("LifeCycleModule", "postJsNotification " + event);
        if (mContext != null) {
            EventDispatcher dispatcher = mContext.getModuleManager().getJavaScriptModule(EventDispatcher.class);
            dispatcher.receiveNativeEvent("onLifeCycle", event);
        }

    }

}
