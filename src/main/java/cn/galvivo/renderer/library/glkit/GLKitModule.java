/*
 * register stores a new module under "glkit" in the shared NativeModuleManager, then looks it up
 * by that name to run native class registration. The store must come first, because otherwise the
 * lookup returns null.
 */
package cn.galvivo.renderer.library.glkit;

import cn.galvivo.renderer.library.foundation.NativeModule;
import cn.galvivo.renderer.library.foundation.NativeModuleManager;

public class GLKitModule extends NativeModule {
	
	public static void register() {
		NativeModuleManager.getInstance().registerModule("glkit", new GLKitModule());
		NativeModuleManager.getInstance().registerModuleClass("glkit");
	}
	
	@Override
	public void registerNativeClass() {
		nativeRegisterClass();
	}
	
	private native void nativeRegisterClass();
}
