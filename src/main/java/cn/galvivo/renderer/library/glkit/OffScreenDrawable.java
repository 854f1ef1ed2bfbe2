/*
 * Off-screen drawing target, sized by width and height and tied to a GLContext at init. Separate
 * native calls create its pixel buffer, its framebuffer, and its color and depth renderbuffers. A
 * delegate implementing draw(OffScreenDrawable) can be set, and getImage returns an Android
 * Bitmap.
 */
package cn.galvivo.renderer.library.glkit;

import android.graphics.Bitmap;

import cn.galvivo.renderer.library.foundation.NativeObject;

public class OffScreenDrawable extends NativeObject implements GLDrawable {

	public native OffScreenDrawable init(int width, int height, GLContext context);
	
	public native void createPixelBuffer();
	
	public native void createFramebuffer();
	
	public native void createColorRenderbuffer();
	
	public native void createDepthRenderbuffer();
	
	public native void setDelegate(OffScreenDrawableDelegate delegate);
	
	public native void destroy();
	
	public native Bitmap getImage();
	
	public native void display();
	
	@Override
	public native void bind();
	
	public native int getWidth();
	
	public native int getHeight();
}
