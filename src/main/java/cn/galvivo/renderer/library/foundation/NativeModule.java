/*
 * Base type for modules that NativeModuleManager stores by name and asks to register their native
 * classes.
 */
package cn.galvivo.renderer.library.foundation;

public abstract class NativeModule {

	public abstract void registerNativeClass();
}
