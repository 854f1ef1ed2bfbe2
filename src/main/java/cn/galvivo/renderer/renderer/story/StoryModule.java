/*
 * register() adds a new StoryModule to the NativeModuleManager singleton under the name "story",
 * then calls registerModuleClass with that same name. registerNativeClass hands its work to a
 * native method.
 */
package cn.galvivo.renderer.renderer.story;

import cn.galvivo.renderer.library.foundation.NativeModule;
import cn.galvivo.renderer.library.foundation.NativeModuleManager;

public class StoryModule extends NativeModule {
    public static void register() {
        final String name = "story";
        NativeModuleManager.getInstance().registerModule(name, new StoryModule());
        NativeModuleManager.getInstance().registerModuleClass(name);
    }

    @Override
    public void registerNativeClass() {
        nativeRegisterClass();
    }

    private native void nativeRegisterClass();
}
