/*
 * Shader program built from vertex and fragment shader source strings. Attributes are added by
 * name, and attribute and uniform indices are looked up by name. link reports success, and
 * separate getters return the program log and each shader's log.
 */
package cn.galvivo.renderer.library.glkit;

import cn.galvivo.renderer.library.foundation.NativeObject;

public class Program extends NativeObject {
	
	public native Program init(String vertexShader, String fragmentShader);
	
	public native void addAttribute(String name);
	
	public native int attributeIndex(String name);
	
	public native int uniformIndex(String name);
	
	public native boolean link();
	
	public native void use();
	
	public native boolean isInitialized();
	
	public native void destroy();
	
	public native String getProgramLog();

	public native String getVertexShaderLog();
	
	public native String getFragmentShaderLog();
	
	public native void validate();
}
