/*
 * GL texture with a target and size, loaded from a file path, an Android Bitmap or a raw
 * ByteBuffer, and reloadable from the same three sources. The Java overloads only fill in
 * defaults, namely the 2D target and the RGBA format, before delegating to the native forms.
 * Instance flags record premultiplied alpha, upside-down orientation and whether mipmaps are
 * present. Static helpers bind, unbind and set parameters by raw target and id, without a Texture
 * object.
 */
package cn.galvivo.renderer.library.glkit;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * 纹理
 *
 */
public class Texture extends GLObject {
	
	public native Texture init(int textureId, int target);
	
	/**
	 * Keeps the given id and picks the 2D target.
	 */
	public Texture init(int textureId) {
		// GL_TEXTURE_2D
		return init(textureId, 3553);
	}
	
	public Texture init() {
		// GL_TEXTURE_2D
		return init(0, 3553);
	}
	
	public static native Texture load(String filePath);
	
	public static native Texture load(Bitmap Bitmap);
	
	/**
	 * width and height describe the pixel layout of data; only the format is defaulted.
	 */
	public static Texture load(ByteBuffer data, int width, int height) {
		// GL_RGBA
		return load(data, width, height, 6408);
	}

	public static native Texture load(ByteBuffer data, int width, int height, int format);
	
	/**
	 * Takes a texture unit, unlike GLObject's no-argument bind.
	 */
	public native void bind(int textureUnit);
	
	public native void unbind(int textureUnit);
	
	public native void reload(String filePath);

	public native void reload(Bitmap image);

	/**
	 * Same RGBA default as load(ByteBuffer, int, int).
	 */
	public void reload(ByteBuffer textureData) {
		// GL_RGBA
		reload(textureData, 6408);
	}
	
	public native void reload(ByteBuffer textureData, int format);
	
	public native void setDefaultParameter();
	
	public native void setDefaultParameter(int target);
	
	public native void setTarget(int target);
	
	public native int getTarget();
	
	public native int getWidth();
	
	public native void setWidth(int width);
	
	public native int getHeight();
	
	public native void setHeight(int height);
	
	public native boolean isPremultiplied();
	
	public native void setPremultiplied(boolean premultiplied);
	
	public native boolean isUpsidedown();
	
	public native void setUpsidedown(boolean upsidedown);
	
	public native boolean isContainsMipmaps();
	
	public native void setContainsMipmaps(boolean containsMipmaps);
	
	public static native void setTextureDefaultParameter(int target);
	
	public static native void setTextureMipmapParameter(int target);
	
	public static native void bindTexture(int target, int textureId);
	
	public static native void unbindTexture(int target);
	
	public static native void bindTextureDefaultParameter(int target, int textureId);
	
	public static native void bindTextureMipmapParameter(int target, int textureId);
}
