/*
 * Factories for native framebuffer configurations tied to an ECGLDisplay, built either from a raw
 * attribute array or from fixed RGBA8888 and RGB565 presets.
 */
package cn.galvivo.renderer.library.ecgl;

import cn.galvivo.renderer.library.foundation.NativeObject;

public class ECGLConfig extends NativeObject {

	public static native ECGLConfig createEcglConfig(int[] attributes, ECGLDisplay display);
	
	/**
	 * The overload without the flag passes false, so no depth buffer is requested.
	 */
	public static ECGLConfig createRgba8888EcglConfig(ECGLDisplay display) {
		return createRgba8888EcglConfig(display, false);
	}
	
	public static native ECGLConfig createRgba8888EcglConfig(ECGLDisplay display, boolean includeDepthBuffer);
	
	/**
	 * Same default as the RGBA8888 overload: the depth-buffer flag is false.
	 */
	public static ECGLConfig createRgb565EcglConfig(ECGLDisplay display) {
		return createRgb565EcglConfig(display, false);
	}
	
	public static native ECGLConfig createRgb565EcglConfig(ECGLDisplay display, boolean includeDepthBuffer);
	
	public native ECGLConfig init(long configId);
}
