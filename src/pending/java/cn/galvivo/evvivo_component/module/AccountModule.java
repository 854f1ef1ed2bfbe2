/*
 * Hippy native module that lets script code read the signed-in user's session data and lets native
 * code tell script code about a logout. getInfo copies UserSession values into a JSONObject and
 * resolves the caller's promise with it.
 */
package cn.galvivo.evvivo_component.module;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import app.util2.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

@HippyNativeModule(name = "AccountModule")
public class AccountModule extends HippyNativeModuleBase {


    public AccountModule(HippyEngineContext context) {
        super(context);

    }

    @HippyMethod(name="getInfo")
    public void getInfo(Promise promise) {

        try {

            JSONObject object = new JSONObject();
            object.put("id", UserSession.INSTANCE.getLevel());
            object.put("name", UserSession.INSTANCE.getToken());
            object.put("icon", UserSession.INSTANCE.getNickname());
            object.put("icon_url", UserSession.INSTANCE.getAvatarUrl());
            object.put("vip", UserSession.INSTANCE.getPoints());
            object.put("atk", UserSession.INSTANCE.getCachedDeviceId());
            object.put("openid", UserSession.INSTANCE.getPhone());

            promise.resolve(object);
        } catch (JSONException exception) {

        }

    }

    /**
     * Not annotated with HippyMethod, so script code cannot call it; it emits the onLogout event
     * with an empty payload through the engine's EventDispatcher, and does nothing while the
     * inherited mContext is null.
     */
    public void logout() {

        if (mContext != null) {

            EventDispatcher dispatcher = mContext.getModuleManager().getJavaScriptModule(EventDispatcher.class);
            dispatcher.receiveNativeEvent("onLogout", "");
        }

    }

}
