/*
 * Static factories for native surfaces of three kinds: no-surface, pbuffer and window. Each kind
 * is built either from a display plus config or from an existing ECGLContext.
 */
package cn.galvivo.renderer.library.ecgl;

import cn.galvivo.renderer.library.foundation.NativeObject;

public class ECGLSurface extends NativeObject {
	
	public static native ECGLSurface createNoSurface(ECGLDisplay display);
	
	public static native ECGLSurface createNoSurface(ECGLContext context);
	
	public static native ECGLSurface createPbufferSurface(ECGLDisplay display, ECGLConfig config, int width, int height);
	
	/**
	 * This overload takes a raw attribute array in place of the width and height pair.
	 */
	public static native ECGLSurface createPbufferSurface(ECGLDisplay display, ECGLConfig config, int[] attribs);
	
	public static native ECGLSurface createPbufferSurface(ECGLContext context, int width, int height);
	
	public static native ECGLSurface createWindowSurface(ECGLDisplay display, ECGLConfig config, AndroidSurface surface);
	
	public static native ECGLSurface createWindowSurface(ECGLContext context, AndroidSurface surface);
	
	/**
	 * init takes the backing surface as a raw long handle along with its display.
	 */
	public native ECGLSurface init(ECGLDisplay display, long surface);
	
	public native void destroy();
}
