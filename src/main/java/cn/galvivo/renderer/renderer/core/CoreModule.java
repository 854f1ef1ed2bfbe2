/*
 * Registers the core native module: register() hands a new CoreModule to the shared
 * NativeModuleManager under "core", then calls registerModuleClass with that same name.
 * registerNativeClass forwards to the native nativeRegisterClass.
 */
package cn.galvivo.renderer.renderer.core;

import cn.galvivo.renderer.library.foundation.NativeModule;
import cn.galvivo.renderer.library.foundation.NativeModuleManager;

public class CoreModule extends NativeModule {
    public static void register() {
        final String name = "core";
        NativeModuleManager.getInstance().registerModule(name, new CoreModule());
        NativeModuleManager.getInstance().registerModuleClass(name);
    }

    @Override
    public void registerNativeClass() {
        nativeRegisterClass();
    }

    private native void nativeRegisterClass();
}
