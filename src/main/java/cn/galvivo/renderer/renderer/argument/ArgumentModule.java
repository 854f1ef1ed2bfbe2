/*
 * Registers the argument native module: register() hands a new ArgumentModule to the shared
 * NativeModuleManager under "argument", then calls registerModuleClass with that same name.
 * registerNativeClass forwards to the native nativeRegisterClass.
 */
package cn.galvivo.renderer.renderer.argument;

import cn.galvivo.renderer.library.foundation.NativeModule;
import cn.galvivo.renderer.library.foundation.NativeModuleManager;

public class ArgumentModule extends NativeModule {
    public static void register() {
        final String name = "argument";
        NativeModuleManager.getInstance().registerModule(name, new ArgumentModule());
        NativeModuleManager.getInstance().registerModuleClass(name);
    }

    @Override
    public void registerNativeClass() {
        nativeRegisterClass();
    }

    private native void nativeRegisterClass();
}
