/*
 * Context contract implemented by ECGLContext; every operation except release returns a boolean
 * result.
 */
package cn.galvivo.renderer.library.glkit;

import cn.galvivo.renderer.library.foundation.NativeInterface;

public interface GLContext extends NativeInterface {

	public void release();
	
	public boolean makeCurrent();
	
	public boolean releaseThread();
	
	public boolean swapBuffers();
}
