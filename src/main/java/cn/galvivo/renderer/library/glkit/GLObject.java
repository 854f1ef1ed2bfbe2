/*
 * Base for GL objects such as textures, framebuffers and buffers. It exposes the object id,
 * generation, bind and unbind, and a destroy-on-dealloc flag through native methods.
 */
package cn.galvivo.renderer.library.glkit;

import cn.galvivo.renderer.library.foundation.NativeObject;

public class GLObject extends NativeObject {

	public native int getObjectId();
	
	public native boolean isDestroyOnDealloc();
	
	public native void setDestroyOnDealloc(boolean yesOrNo);
	
	public native void generate();
	
	public native void destroy();
	
	public native void bind();
	
	public native void unbind();
}
