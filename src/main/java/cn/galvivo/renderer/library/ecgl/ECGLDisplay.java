/*
 * Native-backed display, created from a raw long value, with native initialisation, termination
 * and version queries.
 */
package cn.galvivo.renderer.library.ecgl;

import android.opengl.EGL14;

import cn.galvivo.renderer.library.foundation.NativeObject;

public class ECGLDisplay extends NativeObject {
	
	public static native ECGLDisplay createDisplay(long display);

	/**
	 * Passes 0 as the raw display value.
	 */
	public static ECGLDisplay createDisplay() {
		return createDisplay(0);
	}

	public native ECGLDisplay init(long display);

	public native void initDisplay();

	public native void terminate();
	public native int getMajorVersion();
	public native int getMinorVersion();

	/**
	 * Gives init(long) the native handle of Android's EGL14.EGL_NO_DISPLAY constant instead of a
	 * caller-supplied value.
	 */
	public ECGLDisplay init() {
		return init(EGL14.EGL_NO_DISPLAY.getNativeHandle());
	}
}
