/*
 * register() adds a new AndroidModule to the NativeModuleManager singleton under the name
 * "android", then calls registerModuleClass with that same name. registerNativeClass hands its
 * work to a native method.
 */
package cn.galvivo.renderer.android;

import cn.galvivo.renderer.library.foundation.NativeModule;
import cn.galvivo.renderer.library.foundation.NativeModuleManager;

public class AndroidModule extends NativeModule {
    public static void register() {
        final String name = "android";
        NativeModuleManager.getInstance().registerModule(name, new AndroidModule());
        NativeModuleManager.getInstance().registerModuleClass(name);
    }

    @Override
    public void registerNativeClass() {
        nativeRegisterClass();
    }

    private native void nativeRegisterClass();
}
