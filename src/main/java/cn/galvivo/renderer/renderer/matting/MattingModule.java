/*
 * register() adds a new MattingModule to the NativeModuleManager singleton under the name
 * "matting", then calls registerModuleClass with that same name. registerNativeClass hands its
 * work to a native method.
 */
package cn.galvivo.renderer.renderer.matting;

import cn.galvivo.renderer.library.foundation.NativeModule;
import cn.galvivo.renderer.library.foundation.NativeModuleManager;

public class MattingModule extends NativeModule {
    public static void register() {
        final String name = "matting";
        NativeModuleManager.getInstance().registerModule(name, new MattingModule());
        NativeModuleManager.getInstance().registerModuleClass(name);
    }

    @Override
    public void registerNativeClass() {
        nativeRegisterClass();
    }

    private native void nativeRegisterClass();
}
