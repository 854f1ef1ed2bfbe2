/*
 * Passes analytics calls from scripts on to StatUtil, and each of the four methods uses a
 * different StatUtil call. Parameter maps become JSON, or null when absent, and the realtime flag
 * comes from the extra map. The methods keep no state and can be called in any order.
 */
package cn.galvivo.pgcvideomaker.module_evvivo.module;

import analytics2.StatUtil;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

/**
 * Exposes analytics calls to Evvivo scripts under the module name "TrackModule".
 */
@HippyNativeModule(name = "TrackModule")
public class TrackModule extends HippyNativeModuleBase {
    public TrackModule(HippyEngineContext context) {
        super(context);
    }

    @HippyMethod(name = "event")
    public void event(String eventId) {
        StatUtil.trackKeyValueEvent(eventId);
    }

    @HippyMethod(name = "eventV2")
    public void eventV2(String eventId, HippyMap extra) {
        // realtime is false when extra is null, so a call with no extra map sends a normal event.
        StatUtil.trackPlainEvent(eventId, extra != null && extra.getBoolean("realtime"));
    }

    @HippyMethod(name = "eventWithParams")
    public void eventWithParams(String eventId, HippyMap params) {
        // A null params map is passed on as null; it is not turned into an empty JSON object.
        StatUtil.trackEvent2(eventId, params == null ? null : params.toJSONObject());
    }

    @HippyMethod(name = "eventWithParamsV2")
    public void eventWithParamsV2(String eventId, HippyMap params, HippyMap extra) {
        StatUtil.sendEvent(eventId, params == null ? null : params.toJSONObject(),
                extra != null && extra.getBoolean("realtime"));
    }
}
