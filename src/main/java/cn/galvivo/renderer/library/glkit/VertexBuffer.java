/*
 * Buffer object whose two-argument updateData supplies the static-draw usage to the native
 * three-argument form.
 */
package cn.galvivo.renderer.library.glkit;

import java.nio.ByteBuffer;

public class VertexBuffer extends GLObject {

	public void updateData(ByteBuffer data, long usageHint) {
		// GL_STATIC_DRAW
		updateData(data, usageHint, 35044);
	}
	
	public native void updateData(ByteBuffer data, long usageHint, int usage);
}
