/*
 * Native-backed rendering context that implements GLContext, with static factories taking an
 * optional shared context, an optional display and config, and a perferSystemContext flag. Every
 * overload that omits the flag passes false. A context can hold a surface: set one directly, or
 * create a no-surface, pbuffer or window surface on it, then remove it with destroySurface.
 * getCurrentContext and setCurrentContext are static and act on the current context, not on an
 * instance.
 */
package cn.galvivo.renderer.library.ecgl;

import cn.galvivo.renderer.library.foundation.NativeObject;
import cn.galvivo.renderer.library.glkit.GLContext;

public class ECGLContext extends NativeObject implements GLContext {
	
	public static native ECGLContext createContext(boolean perferSystemContext);
	
	public static ECGLContext createContext() {
		return createContext(false);
	}

	public static native ECGLContext createContext(ECGLContext sharedContext, boolean perferSystemContext);
	
	public static ECGLContext createContext(ECGLContext sharedContext) {
		return createContext(sharedContext, false);
	}

	public static native ECGLContext createContext(ECGLDisplay display, ECGLConfig config, ECGLContext sharedContext, boolean perferSystemContext);

	public static ECGLContext createContext(ECGLDisplay display, ECGLConfig config, ECGLContext sharedContext) {
		return createContext(display, config, sharedContext, false);
	}

	public static native ECGLContext getCurrentContext();
	
	public static native boolean setCurrentContext(ECGLContext context);
	
	/**
	 * The shared context arrives here as a raw long handle, not as an ECGLContext object.
	 */
	public native ECGLContext init(ECGLDisplay display, ECGLConfig config, long sharedContext);
	
	public native void destroy();
	
	public native ECGLDisplay getDisplay();
	
	public native ECGLConfig getConfig();
	
	public native ECGLSurface getSurface();
	
	public native void setSurface(ECGLSurface surface);
	
	public native void createNoSurface();
	
	public native void createPbufferSurface(int width, int height);
	
	public native void createWindowSurface(AndroidSurface surface);
	
	public native void destroySurface();
	
	@Override
	public native void release();

	@Override
	public native boolean makeCurrent();

	@Override
	public native boolean releaseThread();

	@Override
	public native boolean swapBuffers();
}
