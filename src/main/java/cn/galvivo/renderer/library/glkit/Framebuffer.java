/*
 * GL object for a framebuffer; the no-argument init passes id 0.
 */
package cn.galvivo.renderer.library.glkit;

public class Framebuffer extends GLObject {

	public native Framebuffer init(int framebufferId);
	
	public Framebuffer init() {
		return init(0);
	}
}
