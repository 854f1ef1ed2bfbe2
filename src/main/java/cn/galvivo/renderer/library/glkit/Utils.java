/*
 * Static wrappers over global GL state: clear color and clearing, finish and flush, blend and
 * depth settings, extension and capability queries, and implementation limits. The private
 * constructor prevents instances.
 */
package cn.galvivo.renderer.library.glkit;

import java.nio.DoubleBuffer;

public class Utils {

	private Utils() {
	}
	
	/**
	 * The clear color arrives as a single packed int.
	 */
	public static native void setClearColor(int color);
	
	public static native void clear(int mask);
	
	public static native void finish();
	
	public static native void flush();
	
	public static native void enableBlend(int sfactor, int dfactor);
	
	public static native void enableBlend();
	
	public static native void disableBlend();
	
	public static native void enableBlendSeparate(int sfactorRGB, int dfactorRGB, int sfactorAlpha, int dfactorAlpha);
	
	public static native void enableDepthWrite();
	
	public static native void disableDepthWrite();
	
	/**
	 * The no-argument form only supplies the default comparison function.
	 */
	public static void enableDepthTest() {
		// GL_LEQUAL
		enableDepthTest(515);
	}
	
	public static native void enableDepthTest(int func);
	
	public static native void disableDepthTest();
	
	public static native boolean deviceSupportsOpenGLExtension(String extension);
	
	public static native boolean deviceSupportsRedTextures();
	
	public static native boolean deviceSupportsFramebufferReads();
	
	/**
	 * Results are written into the two caller-supplied DoubleBuffers instead of being returned.
	 */
	public native static void sizeThatFitsWithinATexture(double size, double maxTextureSize, DoubleBuffer pow2Size, DoubleBuffer stretch);
	
	public static native int getMaxTextureSize();
	
	public static native int getMaxTextureUnits();
	
	public static native int getMaxVaringVectors();
}
