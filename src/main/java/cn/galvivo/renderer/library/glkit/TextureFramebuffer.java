/*
 * Framebuffer that renders into a texture of a given width, height, format and type, with an
 * optional depth buffer. Its texture can be fetched, copied into an existing Texture, or
 * duplicated as a new one.
 */
package cn.galvivo.renderer.library.glkit;

public class TextureFramebuffer extends Framebuffer implements GLDrawable {

	public native TextureFramebuffer init(int width, int height, int format, int type);
	
	/**
	 * Both the format and type arguments receive the same RGBA constant.
	 */
	public TextureFramebuffer init(int width, int height) {
		// GL_RGBA, GL_RGBA
		return init(width, height, 6408, 6408);
	}
	
	public native void generateFramebuffer();
	
	public native void createDepthBuffer(int internalFormat);
	
	public void createDepthBuffer() {
		// GL_DEPTH_COMPONENT24
		createDepthBuffer(33190);
	}
	
	public native void destroyDepthBuffer();
	
	public native void copyToTexture(Texture texture);
	
	public native Texture copyTexture();

	public native Texture getTexture();
	
	public native int getWidth();
	
	public native int getHeight();
	
	public native int getFormat();
	
	public native int getInternalFormat();
}
