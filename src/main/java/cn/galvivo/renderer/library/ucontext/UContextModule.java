/*
 * Registers the ucontext module with the shared NativeModuleManager. register adds a
 * UContextModule instance under the module name, then registers the module class, and
 * registerNativeClass hands off to a native hook.
 */
package cn.galvivo.renderer.library.ucontext;

import cn.galvivo.renderer.library.foundation.NativeModule;
import cn.galvivo.renderer.library.foundation.NativeModuleManager;

public class UContextModule extends NativeModule {

    private static final String MODULE_NAME = "ucontext";

    public static void register() {
        NativeModuleManager.getInstance().registerModule(MODULE_NAME, new UContextModule());
        // This literal must match MODULE_NAME.
        NativeModuleManager.getInstance().registerModuleClass("ucontext");
    }

    @Override
    public void registerNativeClass() {
        nativeRegisterClass();
    }

    private native void nativeRegisterClass();
}
