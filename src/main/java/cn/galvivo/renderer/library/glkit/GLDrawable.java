/*
 * Contract with a single bind operation, implemented by OffScreenDrawable and TextureFramebuffer.
 */
package cn.galvivo.renderer.library.glkit;

import cn.galvivo.renderer.library.foundation.NativeInterface;

public interface GLDrawable extends NativeInterface {
	
	void bind();

}
