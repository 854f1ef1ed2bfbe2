/*
 * Registers the film native module: register() hands a new FilmModule to the shared
 * NativeModuleManager under "film", then calls registerModuleClass with that same name.
 * registerNativeClass forwards to the native nativeRegisterClass.
 */
package cn.galvivo.renderer.renderer.film;

import cn.galvivo.renderer.library.foundation.NativeModule;
import cn.galvivo.renderer.library.foundation.NativeModuleManager;

public class FilmModule extends NativeModule {
    public static void register() {
        final String name = "film";
        NativeModuleManager.getInstance().registerModule(name, new FilmModule());
        NativeModuleManager.getInstance().registerModuleClass(name);
    }

    @Override
    public void registerNativeClass() {
        nativeRegisterClass();
    }

    private native void nativeRegisterClass();
}
