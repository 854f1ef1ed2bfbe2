/*
 * register stores a new module under "ecgl" in the shared NativeModuleManager, then looks it up by
 * that name to run native class registration. The store must come first, because otherwise the
 * lookup returns null.
 */
package cn.galvivo.renderer.library.ecgl;

import cn.galvivo.renderer.library.foundation.NativeModule;
import cn.galvivo.renderer.library.foundation.NativeModuleManager;

public class ECGLModule extends NativeModule {
	
	public static void register() {
		NativeModuleManager.getInstance().registerModule("ecgl", new ECGLModule());
		NativeModuleManager.getInstance().registerModuleClass("ecgl");
	}
	
	@Override
	public void registerNativeClass() {
		nativeRegisterClass();
	}
	
	private native void nativeRegisterClass();
}
