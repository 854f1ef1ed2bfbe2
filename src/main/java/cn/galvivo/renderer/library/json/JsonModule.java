/*
 * Registers the json module with the shared NativeModuleManager. register adds a JsonModule
 * instance under the module name, then registers the module class, and registerNativeClass hands
 * off to a native hook.
 */
package cn.galvivo.renderer.library.json;

import cn.galvivo.renderer.library.foundation.NativeModule;
import cn.galvivo.renderer.library.foundation.NativeModuleManager;

public class JsonModule extends NativeModule {

    private static final String MODULE_NAME = "json";

    public static void register() {
        NativeModuleManager.getInstance().registerModule(MODULE_NAME, new JsonModule());
        // This literal must match MODULE_NAME.
        NativeModuleManager.getInstance().registerModuleClass("json");
    }

    @Override
    public void registerNativeClass() {
        nativeRegisterClass();
    }

    private native void nativeRegisterClass();
}
