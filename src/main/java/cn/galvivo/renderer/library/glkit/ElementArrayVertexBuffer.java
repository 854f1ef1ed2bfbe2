/*
 * Element-array vertex buffer; the no-argument init delegates with a capacity of 0.
 */
package cn.galvivo.renderer.library.glkit;

public class ElementArrayVertexBuffer extends VertexBuffer {

	public native ElementArrayVertexBuffer init(int capacity);
	
	public ElementArrayVertexBuffer init() {
		return init(0);
	}
}
