/*
 * Vertex buffer whose no-argument init passes a capacity of 0.
 */
package cn.galvivo.renderer.library.glkit;

public class ArrayVertexBuffer extends VertexBuffer {

	public native ArrayVertexBuffer init(int capacity);
	
	public ArrayVertexBuffer init() {
		return init(0);
	}
}
