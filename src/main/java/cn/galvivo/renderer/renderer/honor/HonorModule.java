/*
 * register() adds a new HonorModule to the NativeModuleManager singleton under the name "honor",
 * then calls registerModuleClass with that same name. registerNativeClass hands its work to a
 * native method.
 */
package cn.galvivo.renderer.renderer.honor;

import cn.galvivo.renderer.library.foundation.NativeModule;
import cn.galvivo.renderer.library.foundation.NativeModuleManager;

public class HonorModule extends NativeModule {
    public static void register() {
        final String name = "honor";
        NativeModuleManager.getInstance().registerModule(name, new HonorModule());
        NativeModuleManager.getInstance().registerModuleClass(name);
    }

    @Override
    public void registerNativeClass() {
        nativeRegisterClass();
    }

    private native void nativeRegisterClass();
}
