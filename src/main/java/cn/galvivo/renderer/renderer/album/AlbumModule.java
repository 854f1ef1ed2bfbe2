/*
 * Registers the album native module: register() hands a new AlbumModule to the shared
 * NativeModuleManager under the name "album", then calls registerModuleClass with that same name.
 * The registerNativeClass override forwards to the native nativeRegisterClass.
 */
package cn.galvivo.renderer.renderer.album;

import cn.galvivo.renderer.library.foundation.NativeModule;
import cn.galvivo.renderer.library.foundation.NativeModuleManager;

public class AlbumModule extends NativeModule {
    public static void register() {
        final String name = "album";
        NativeModuleManager.getInstance().registerModule(name, new AlbumModule());
        NativeModuleManager.getInstance().registerModuleClass(name);
    }

    @Override
    public void registerNativeClass() {
        nativeRegisterClass();
    }

    private native void nativeRegisterClass();
}
