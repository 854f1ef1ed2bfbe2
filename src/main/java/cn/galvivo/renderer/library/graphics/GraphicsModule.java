/*
 * Registers the graphics module with the shared NativeModuleManager. register adds a
 * GraphicsModule instance under the module name, then registers the module class, and
 * registerNativeClass hands off to a native hook.
 */
package cn.galvivo.renderer.library.graphics;

import cn.galvivo.renderer.library.foundation.NativeModule;
import cn.galvivo.renderer.library.foundation.NativeModuleManager;

public class GraphicsModule extends NativeModule {

    private static final String MODULE_NAME = "graphics";

    public static void register() {
        NativeModuleManager.getInstance().registerModule(MODULE_NAME, new GraphicsModule());
        // The literal here must stay equal to MODULE_NAME, which holds the same text.
        NativeModuleManager.getInstance().registerModuleClass("graphics");
    }

    @Override
    public void registerNativeClass() {
        nativeRegisterClass();
    }

    private native void nativeRegisterClass();
}
