/*
 * Registers the video module with the shared NativeModuleManager. register adds a VideoModule
 * instance under the module name, then registers the module class, and registerNativeClass hands
 * off to a native hook.
 */
package cn.galvivo.renderer.library.video;

import cn.galvivo.renderer.library.foundation.NativeModule;
import cn.galvivo.renderer.library.foundation.NativeModuleManager;

public class VideoModule extends NativeModule {

    private static final String MODULE_NAME = "video";

    public static void register() {
        NativeModuleManager.getInstance().registerModule(MODULE_NAME, new VideoModule());
        // This literal must match MODULE_NAME.
        NativeModuleManager.getInstance().registerModuleClass("video");
    }

    @Override
    public void registerNativeClass() {
        nativeRegisterClass();
    }

    private native void nativeRegisterClass();
}
