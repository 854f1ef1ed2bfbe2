/*
 * Registers the math module with the shared NativeModuleManager. register adds a MathModule
 * instance under the module name, then registers the module class, and registerNativeClass hands
 * off to a native hook.
 */
package cn.galvivo.renderer.library.math;

import cn.galvivo.renderer.library.foundation.NativeModule;
import cn.galvivo.renderer.library.foundation.NativeModuleManager;

public class MathModule extends NativeModule {

    private static final String MODULE_NAME = "math";

    public static void register() {
        NativeModuleManager.getInstance().registerModule(MODULE_NAME, new MathModule());
        // This literal must match MODULE_NAME.
        NativeModuleManager.getInstance().registerModuleClass("math");
    }

    @Override
    public void registerNativeClass() {
        nativeRegisterClass();
    }

    private native void nativeRegisterClass();
}
